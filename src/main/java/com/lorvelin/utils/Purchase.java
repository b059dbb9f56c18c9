package com.lorvelin.utils;

/**
 * A completed in-app purchase, as handed to InAppPurchaseDelegate.
 */
public class Purchase
{
}
