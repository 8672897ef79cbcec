/*
 * Host callback for Function: leaving the app to background, and coming back.
 */
package com.belvalix.redfunctionsdk.main;

public abstract class BackgroundListener {

	public abstract void enterBackground();

	public abstract void enterForeground();
}
