/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.mivaro.babeshow.core.Logon.view;

public class MyWebView {

}
