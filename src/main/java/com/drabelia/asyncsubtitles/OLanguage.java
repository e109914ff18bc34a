/*
 * Serializable holder for one language's ISO639 code, display name and sub-language ID, each a
 * plain string with a getter and setter that do no checks.
 */
package com.drabelia.asyncsubtitles;

import java.io.Serializable;

public class OLanguage implements Serializable {

	private String ISO639;
	private String LanguageName;
	private String SubLanguageID;

	public String getISO639() {
		return ISO639;
	}

	public void setISO639(String iSO639) {
		ISO639 = iSO639;
	}

	public String getLanguageName() {
		return LanguageName;
	}

	public void setLanguageName(String languageName) {
		LanguageName = languageName;
	}

	public String getSubLanguageID() {
		return SubLanguageID;
	}

	public void setSubLanguageID(String subLanguageID) {
		SubLanguageID = subLanguageID;
	}

}
