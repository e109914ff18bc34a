/*
 * Serializable base holding a merge timestamp and an id. Instances with a positive id are equal
 * when their ids match; other instances are equal only to themselves.
 */
package com.dorlavia.data.database.tables;

import java.io.Serializable;

public class TimestampedObject implements Serializable {

	public long mMergedAtTimestamp;
	
	public long mId;
	public long getMergedAtTimestamp() {
		return mMergedAtTimestamp;
	}
	public void setMergedAtTimestamp(long mergedAtTimestamp) {
		this.mMergedAtTimestamp = mergedAtTimestamp;
	}
	
	public long getId (){
		return mId;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && (this != null) && (this.getId() > 0) && (o instanceof TimestampedObject)){
			return (((TimestampedObject)o).getId() == this.getId());
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits, so id 5 hashes to 5.
		if(this.getId() > 0){
			return (int) (this.getId() ^ (this.getId() >>> 32));
		}
		return super.hashCode();
	}
}
