/*
 * Implemented by code that needs a Purchase once a purchase completes.
 */
package com.lorvelin.services;

import com.lorvelin.utils.Purchase;

public interface InAppPurchaseDelegate
{
	public void OnPurchaseComplete(Purchase purchase);
}
