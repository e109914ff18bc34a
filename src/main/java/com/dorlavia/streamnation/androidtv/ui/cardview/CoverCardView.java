/*
 * Base for portrait cover cards. Each constructor runs commonInit, which inflates the hero card
 * layout through the parent. It then finds the two rating views that subclasses show beside the
 * rating and sizes the frame to 125 by 193 dp.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorlavia.streamnation.androidtv.R;

public  class CoverCardView extends HomeCardView {
 protected TextView mImdbStar;
 protected TextView mImdbSuffix;
 public CoverCardView(Context context) {
  super(context);
  commonInit(context);
 }

 public CoverCardView(Context context, AttributeSet attrs) {
  super(context, attrs);
  commonInit(context);
 }

 public CoverCardView(Context context, AttributeSet attrs, int defStyle) {
  super(context, attrs, defStyle);
  commonInit(context);
 }

 protected int getLayoutId() {
  return R.layout.view_hero_card;
 }

 protected void commonInit(Context context) {
  super.commonInit(context);

  mImdbStar = (TextView) findViewById(R.id.adapter_home_cell_imdb_star);
  mImdbSuffix = (TextView) findViewById(R.id.adapter_home_cell_imdb_suffix);
  setCardSize(125, 193);

 }

}
