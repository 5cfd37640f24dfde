/*
 * Holds the ad unit identifier string as an interface constant.
 */
package org.ixbevia.phoneUtility.util.admob;

public interface AdmobConstant {

	String UNIT_ID = "YOUR_ADMOB_UNIT_ID";

}
