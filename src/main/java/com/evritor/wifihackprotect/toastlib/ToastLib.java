/*
 * Shows long-duration toasts whose background is tinted with one fixed color per method. Every
 * method repeats the same steps: build the toast, tint its view when one exists, show it, and
 * print a null-pointer or bad-window-token failure instead of rethrowing it. Nothing is shared
 * between calls, so they can be made in any order and from any of the methods.
 */
package com.evritor.wifihackprotect.toastlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

public final class ToastLib {
	/**
	 *
	 * Default Toast.
	 *
	 * @param appContext active
	 * @param text to display
	 * */ 
	public static void defaultToast(@Nullable final Context appContext, @Nullable String text) {
		// Building or showing the toast can fail, for instance with a null context or a window
		// whose token is gone; such failures are only printed, so the caller never receives either
		// exception.
		try {
			final Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
			// getView can return null, as it does for text toasts on newer platform versions; the
			// toast is then shown with its default look.
			final View view = toast.getView();
			// SRC_IN keeps the background drawable's shape and alpha but replaces its colors with
			// the tint.
			if (view != null)
				view.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
			toast.show();
		} catch (NullPointerException | WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Error Toast(Red tint)
	 *
	 * @param appContext active
	 * @param text to display
	 * */
	public static void errorToast(@Nullable final Context appContext, @Nullable String text) {
		// Same steps as defaultToast; only the tint color differs.
		try {
			final Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
			final View view = toast.getView();
			if (view != null)
				view.getBackground().setColorFilter(Color.parseColor("#D50000"), PorterDuff.Mode.SRC_IN);
			toast.show();
		} catch (NullPointerException | WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Info Toast(Blue tint)
	 *
	 * @param appContext active
	 * @param text to display
	 * */ 
	public static void infoToast(@Nullable final Context appContext, @Nullable String text) {
		try {
			final Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
			final View view = toast.getView();
			if (view != null)
				view.getBackground().setColorFilter(Color.parseColor("#3F51B5"), PorterDuff.Mode.SRC_IN);
			toast.show();
		} catch (NullPointerException | WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Success Toast(Green tint)
	 *
	 * @param appContext active
	 * @param text to display
	 * */
	public static void successToast(@Nullable final Context appContext, @Nullable String text) {
		try {
			final Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
			final View view = toast.getView();
			if (view != null)
				view.getBackground().setColorFilter(Color.parseColor("#388E3C"), PorterDuff.Mode.SRC_IN);
			toast.show();
		} catch (NullPointerException | WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * Warning Toast(Orange tint)
	 *
	 * @param appContext active
	 * @param text to display
	 * */ 
	public static void warningToast(@Nullable final Context appContext, @Nullable String text) {
		try {
			final Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
			final View view = toast.getView();
			if (view != null)
				view.getBackground().setColorFilter(Color.parseColor("#FFA900"), PorterDuff.Mode.SRC_IN);
			toast.show();
		} catch (NullPointerException | WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Normal Toast(Grey tint)
	 * 
	 * @param appContext active
	 * @param text to display
	 * */ 
	public static void normalToast(@Nullable final Context appContext, @Nullable String text) {
		// Same steps again, with a dark grey tint.
		try {
			final Toast toast = Toast.makeText(appContext, text, Toast.LENGTH_LONG);
			final View view = toast.getView();
			if (view != null)
				view.getBackground().setColorFilter(Color.parseColor("#353A3E"), PorterDuff.Mode.SRC_IN);
			toast.show();
		} catch (NullPointerException | WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
}
