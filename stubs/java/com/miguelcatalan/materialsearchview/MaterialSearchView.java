/*
 * Stand-in for com.miguelcatalan.materialsearchview.MaterialSearchView (not served): MapsActivity
 * only declares a field of this type and never creates one.
 */
package com.miguelcatalan.materialsearchview;

public class MaterialSearchView {
}
