// Stand-in for the 9game payment SDK (com.ninegame.payment.sdk), which no registry here serves: only the
// members that XComics calls, written from its callers, each logging what it is asked and what it answers.
// The store's products are read from products.txt beside this file. It bills nothing: every valid payment
// is answered unpaid.
package com.ninegame.payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SDKCore
{
	private static final String TAG = "9game(stub)";
	private static final int TYPE_INIT = 100;

	private static List<Product> s_kProducts;

	public static void initSDK(Context kContext, Intent kIntent, SDKCallbackListener kListener) throws SDKError
	{
		String strAppID = kIntent.getStringExtra("app_id");
		if (strAppID == null || strAppID.isEmpty())
		{
			Log.i(TAG, "initSDK: no app_id");
			throw new SDKError("app_id is required");
		}
		List<Product> kProducts = new ArrayList<>();
		try (BufferedReader kReader = new BufferedReader(new InputStreamReader(SDKCore.class.getResourceAsStream("products.txt"))))
		{
			for (String strLine; (strLine = kReader.readLine()) != null; )
			{
				if (!strLine.trim().isEmpty()) kProducts.add(new Product(strLine.trim()));
			}
		}
		catch (IOException e)
		{
			throw new SDKError("products.txt: " + e.getMessage());
		}
		s_kProducts = kProducts;
		Log.i(TAG, "initSDK " + strAppID + ": ready, " + kProducts.size() + " products");
		kListener.onSuccessful(TYPE_INIT, new Response(TYPE_INIT));
	}

	public static List<Product> getProductList() { return s_kProducts; }

	public static void pay(Activity kActivity, Intent kIntent, SDKCallbackListener kListener) throws SDKError
	{
		String strProduct = kIntent.getStringExtra("product_id");
		String strAsked = "pay " + strProduct + " app_name=" + kIntent.getStringExtra("app_name") + " notify_url="
				+ kIntent.getStringExtra("notify_url") + " attach_info=" + kIntent.getStringExtra("attach_info");
		boolean bKnown = false;
		if (s_kProducts != null)
		{
			for (Product kProduct : s_kProducts)
			{
				bKnown |= kProduct.getId().equals(strProduct);
			}
		}
		if (!bKnown)
		{
			Log.i(TAG, strAsked + ": refused, " + (s_kProducts == null ? "not initialised" : "no such product"));
			throw new SDKError("cannot pay for " + strProduct);
		}
		Log.i(TAG, strAsked + ": unpaid");
		kListener.onErrorResponse(new SDKError("unpaid"));
	}

	public static void exitSDK(Activity kActivity)
	{
		Log.i(TAG, "exitSDK");
		s_kProducts = null;
	}
}
