/*
 * Host callbacks: a request failure, and the award count when a promoted app is installed.
 */
package com.belvalix.redpopularizesdk;

public abstract class PopularizeListener {

	public abstract void requestFail();

	public abstract void downloadFinished(int awardNum);
}
