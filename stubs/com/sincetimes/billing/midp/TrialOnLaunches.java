package com.sincetimes.billing.midp;

import com.brabetix.billing.midp.MasUrl;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Stand-in for the billing SDK's trial-on-launches check, which no registry serves. It counts this
 * device's launches in a record store of its own. Within MasUrl.MAS_EXPIRATION_LAUNCHES the launch
 * is a trial; past it billing is asked, and this stand-in always answers unpaid.
 */
public final class TrialOnLaunches {
	public static boolean checkOnLaunchesBilling(MIDlet midlet) {
		int launches = 0;

		try {
			RecordStore store = RecordStore.openRecordStore("trial_launches", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(new byte[1], 0, 1);
			}
			byte[] count = store.getRecord(1);
			launches = (count[0] & 0xff) + 1;
			// The count stops at 255; any launch past the trial stays refused.
			count[0] = (byte) Math.min(launches, 255);
			store.setRecord(1, count, 0, 1);
			store.closeRecordStore();
		} catch (Exception e) {
			// A launch that cannot be counted is not a trial launch.
			launches = Integer.MAX_VALUE;
		}

		if (launches <= MasUrl.MAS_EXPIRATION_LAUNCHES) {
			return true;
		}
		// Billing answers unpaid.
		System.out.println("Trial over after " + MasUrl.MAS_EXPIRATION_LAUNCHES + " launch(es): not paid, " + midlet.getClass().getName() + " stops.");
		return false;
	}
}
