/*
 * Loads the category list for one content kind from a bundled JSON resource on a background
 * thread, stores it in the database and refreshes the shared filters, then tells the data layer's
 * listener on the main thread. doInBackground hands the kind string to loadCategories, which picks
 * the resource, turns each entry of "categories" into a Filter tagged with the kind and saves the
 * list. onPostExecute passes the null result to notifyFinished, which reports the layer's mType as
 * finished.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryLoadTask extends AsyncTask {

    final DataAccessLayer dataLayer;

    private CategoryLoadTask(DataAccessLayer dataLayer){
        this.dataLayer = dataLayer;
    }

    public CategoryLoadTask(DataAccessLayer dataLayer, LoaderCallback loaderCallback){
        this(dataLayer);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a String naming the kind, such as "shows", "musics" or "photos"; any
        // other value uses the default resource pair.
        return loadCategories((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        Void params = (Void) o;
        notifyFinished(params);
    }

    protected Void loadCategories(String... category) {
        // The kind is kept as passed, so its case is stored on every Filter and used for the
        // database and refresh calls, while the matching below ignores case.
        String filterType = category[0];
        boolean isTV = CoreNationApp.isAndroidTV();
        // resource ids of the JSON files holding the categories
        int resId = 2131230724;
        if(isTV)
            resId = 2131230725;
        // Example: "Musics" on Android TV first takes the TV default, then the music branch
        // replaces it with the TV music id; "photos" has a single id whether or not the app runs
        // on TV.
        if(category[0].equalsIgnoreCase("shows")){
            resId = 2131230729;
            if(isTV)
                resId = 2131230730;
        }else if(category[0].equalsIgnoreCase("musics")){
            resId = 2131230726;
            if(isTV)
                resId = 2131230727;
        }else if(category[0].equalsIgnoreCase("photos")){
            resId = 2131230728;
        }
        // Any failure while reading, parsing or storing is caught and printed, so nothing is
        // saved, but onPostExecute still runs and the listener is still told the load finished.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String json = Utils.loadJSONFromAsset(dataLayer.mContextWeakReference.get(), resId);
            JSONObject jsonObj = new JSONObject(json);
            JSONArray categories = jsonObj.getJSONArray("categories");
            ArrayList<Filter> filters = new ArrayList<Filter>(categories.length());
            for (int i = 0; i < categories.length(); i++) {
                // Each array element is written back to JSON text and mapped by Jackson onto
                // Filter, so its fields must match the JSON keys.
                Filter filter = objectMapper.readValue(categories.get(i).toString(), Filter.class);
                filter.setFilterType(filterType);
                filters.add(filter);
            }
            // The categories are written before refreshFilter is called for the same kind.
            DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).insertCategories(filterType, filters);
            CategoryUtils.sharedInstance().refreshFilter(dataLayer.mContextWeakReference.get(), filterType);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    protected void notifyFinished(Void params) {
        // The listener reference is weak; when it has been cleared no callback is made, and the
        // params argument is passed as null.
        if (dataLayer.mListenerWeakReference!=null && dataLayer.mListenerWeakReference.get()!=null)
            dataLayer.mListenerWeakReference.get().onThreadFinished(dataLayer.mType, null, false);
        super.onPostExecute(params);
    }
}
