/*
 * Orders media contents by ascending height.
 */
package com.dorlavia.data.model.utils;

import com.dorlavia.data.model.MediaContent;

import java.util.Comparator;

/**
 * Comparator based on the height of a media content
 */
public class QualityComparator implements Comparator<MediaContent> {

    @Override
    public int compare(MediaContent videoContent1, MediaContent videoContent2) {
        if (videoContent1.getHeight() < videoContent2.getHeight()) {
            return -1;
        } else if (videoContent1.getHeight() == videoContent2.getHeight()) {
            return 0;
        } else {
            return 1;
        }
    }
}
