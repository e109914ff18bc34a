/*
 * Hosts a CollectionFragment for one collection. The static getIntent packs the collection and its
 * home item type into extras, and onCreate reads them back under the same keys to build the
 * fragment and set the action bar title. The up button acts as back, and finishing plays a zoom
 * transition.
 */
package com.dorlavia.streamnation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.CollectionFragment;

public class CollectionActivity extends SlidingPanelActivity {

    public static final String ARG_COLLECTION_CONTENT = "arg_collection_content";

    public static Intent getIntent(Context context, CollectionContent collectionContent, HomeItemType type){
        Intent intent = new Intent(context, CollectionActivity.class);
        // The literal key "object_type" must match the key read in onCreate.
        intent.putExtra("object_type", type);

        intent.putExtra(ARG_COLLECTION_CONTENT, collectionContent);

        // NEW_TASK lets callers start this activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    CollectionFragment mCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        HomeItemType itemType = (HomeItemType) getIntent().getSerializableExtra("object_type");
        CollectionContent collectionContent =
                (CollectionContent) getIntent().getSerializableExtra(ARG_COLLECTION_CONTENT);

        // The fragment is built with a null argument and position 0; only the type and the
        // collection come from the intent.
        mCollectionFragment = CollectionFragment.newInstance(
                itemType, null, collectionContent, 0);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_collection, mCollectionFragment)
                .commit();


        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The title is left unset when no collection was passed.
            if(collectionContent != null){
                getSupportActionBar().setTitle(collectionContent.getTitle());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoom_forward_in, R.anim.zoom_forward_out);
    }
}
