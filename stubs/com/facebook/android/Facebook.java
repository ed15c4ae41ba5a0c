/*
 * Stand-in for the Facebook SDK's Facebook class (a sign-in service, not rebuilt): only the type
 * that ListSurveyActivity declares.
 */
package com.facebook.android;

public class Facebook {
}
