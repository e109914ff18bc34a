/*
 * Turns a list of HLS playlists into quality labels for a single-choice dialog and remembers which
 * label is selected. setHlsPlaylists builds the labels and picks the entry whose playlist URI
 * matches the current playback. The first label is a fixed resource string, and each later one is
 * a playlist's height plus "p". onClick shows the dialog with the stored selection and hands this
 * object to its item and confirm listeners. getSelectedPlayback returns the selected label, and
 * tagChangeQuality sends a quality to Mixpanel.
 */
package com.dorlavia.views.widget.qualityselection;

import android.app.AlertDialog;
import android.content.Context;

import com.dorlavia.R;
import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.data.model.Playback;
import com.dorlavia.utils.MixpanelUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.QualityConfirmClickListener;
import unnamed.QualityItemClickListener;

public class QualitySelection {
    public ArrayList<HlsPlaylist> mHlsPlaylists;
    public String[] mStrings;
    public int mSelectedPlayback ;
    public QualitySelectionInterface mQualitySelectionInterface;
    private Context mContext ;
    private Playback mCurrentPlayBack;
    public QualitySelection(Context context ,QualitySelectionInterface qualitySelectionInterface) {
        mContext = context ;
        mQualitySelectionInterface = qualitySelectionInterface;
    }
    public void setHlsPlaylists(ArrayList<HlsPlaylist> hlsPlaylists ,Playback currentPlayback){
        mHlsPlaylists = hlsPlaylists;
        mCurrentPlayBack = currentPlayback;
        // With zero or one playlist nothing is rebuilt, so the labels keep their earlier value,
        // which is null at first.
        if(mHlsPlaylists != null && mHlsPlaylists.size() > 1){
            // Entry 0 is the fixed first item; playlists start at index 1.
            mStrings = new String[hlsPlaylists.size() + 1];
            mStrings[0] =  mContext.getResources().getString(R.string.item_quantity);
            // A stale index is reset here: if index 4 was selected and the new list has two
            // playlists, there are three labels, so the index drops to 0.
            if(mCurrentPlayBack == null || mSelectedPlayback >= mStrings.length){
                mSelectedPlayback = 0 ;
            }
            for(int i = 0 ; i <  hlsPlaylists.size() ;i++){
                mStrings[i + 1] = hlsPlaylists.get(i).getHeight() +"p";
                // URIs are compared ignoring case. If several playlists match, the last one wins,
                // and with no match a still-valid earlier index stays.
                if(mCurrentPlayBack != null && mCurrentPlayBack.getPlayback_uri() != null && hlsPlaylists.get(i).getUri().equalsIgnoreCase(mCurrentPlayBack.getPlayback_uri())){
                    mSelectedPlayback = i + 1;
                }
            }
        }
    }
    public String getSelectedPlayback(){
        // Returns an empty string until the labels exist.
        if(mStrings == null) return "";
       return  mStrings[mSelectedPlayback];
    }
    public void onClick() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setSingleChoiceItems(mStrings, mSelectedPlayback ,new QualityItemClickListener(this))
                .setPositiveButton(R.string.ok, new QualityConfirmClickListener(this))
                .show();
    }
    /**
     * A JSON error is only printed, never thrown.
     */
    public final void tagChangeQuality(String quality) {
        try {
            JSONObject sendProperties = new JSONObject();
            sendProperties.put("Quality", quality);
            MixpanelUtils.getInstance().tagEvent("Change Video Quality", sendProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface QualitySelectionInterface {
        void onQualitySelected(HlsPlaylist hlsPlaylist, boolean userSelectedManually , String userSelected);
    }
}
