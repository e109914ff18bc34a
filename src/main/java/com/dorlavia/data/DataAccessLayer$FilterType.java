package com.dorlavia.data;

/**
 * One value per media kind a filter can target.
 */
public enum DataAccessLayer$FilterType
{
  FilterPhoto, FilterMovie, FilterTvShow, FilterMusic;
}
