/*
 * Jackson-bound date bucket holding a count and a term split on "-" into year and month. fromTerm
 * or fromString must run before getHeaderText can build its "month year" text. Equality and
 * hashing use the term alone.
 */
package com.dorlavia.data.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DateFormatSymbols;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Date {

	@JsonProperty("count")
	public int count;

	@JsonProperty("term")
	public String term;

	public String monthShort;
	public long timestamp;
	public String year;
	public String monthLong;
	public String headerText;

	public void fromTerm() {
		if (term != null)
			fromString(term);
	}

	/**
	 * Example: "2015-03" gives year "2015" and the third short month name of the default locale. A
	 * non-numeric month part throws NumberFormatException. The timestamp is parsed only while it
	 * is 0, and a parse failure leaves it at 0.
	 */
	public void fromString(final String aTerm) {
		if (aTerm != null) {
			this.term = aTerm;
			if (term != null) {
				final String[] split = this.term.split("-");
				if (split.length > 1) {
					this.year = split[0];
					final int month = Integer.parseInt(split[1]);
					this.monthShort = getMonth(month);
				}
				if (timestamp == 0) {
					try {
						timestamp = Utils.getTimestamp(term);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Month is 1-based; out-of-range values give an empty string.
	 */
	public String getMonth(int month) {
		if (month > 0 && month <= 12) {
			String[] months = new DateFormatSymbols().getShortMonths();
			return months[month - 1];
		}
		return "";
	}

	public String getHeaderText() {
		// An empty cached text is rebuilt on every call, so calling this before parsing does not
		// freeze an empty header.
		if (headerText == null || headerText.isEmpty()) {
			if (monthShort != null && year != null) {
				headerText = String.format("%s %s", monthShort, year);
			} else
				headerText = "";
		}
		return headerText;
	}

	/**
	 * Two Dates are equal when their terms match, consistent with hashCode.
	 */
	@Override
	public boolean equals(Object date) {
		if (!(date instanceof Date))
			return false;
		return java.util.Objects.equals(term, ((Date) date).term);
	}

	@Override
	public int hashCode() {
		return term != null ? term.hashCode() : 0;
	}
}
