/*
 * Builds and launches share choosers that invite people to the app. onShareClick offers a base
 * email-typed share with subject and body, and adds tailored plain-text intents as extra chooser
 * entries for installed apps whose package name contains one of three substrings. shareNumber
 * shares the caller's number, formatted for international dialling. The text chosen depends on
 * whether the client's number is US and whether the build is Flex: Flex builds take the US texts
 * and do not get the link suffix.
 */
package flyp.android.util.feature;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import flyp.android.R;
import flyp.android.config.Build;
import flyp.android.pojo.Client;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	private static final String TAG = "ShareUtil";

	/**
	 * The base intent uses the message/rfc822 type, so the chooser lists apps that handle that
	 * type; the tailored intents built below are added to that list.
	 */
	public static void onShareClick(Context ctx, String sourceNumber) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);

		Client client = Client.getInstance();
		String subject;
		String msg;
		// Flex builds take the US texts whatever the client's number. Non-Flex US texts get the
		// link appended, and the international text always has it.
		if (client.isNumberUS() || Build.isFlex()) {
			subject = ctx.getString(R.string.invitation_get_flyp_us_subject);
			msg = ctx.getString(R.string.invitation_get_flyp_us_body);
			if (!Build.isFlex()) {
				msg = msg + " http://app.example/shareA\n";
			}
		} else {
			subject = ctx.getString(R.string.invitation_get_flyp_intl_subject);
			msg = ctx.getString(R.string.invitation_get_flyp_intl_body)+" http://app.example/shareA";
		}

		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.setType("message/rfc822");
		// showing list of applications which can handle this share content.
		Intent chooserIntent = Intent.createChooser(intent,"Share via:");

		PackageManager packageManager = ctx.getPackageManager();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// Lists every activity that can receive a plain-text send; only those matching one of the
		// three substrings get a tailored intent.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(sharingIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<>();

		for (int i = 0; i < resolveInfo.size(); i++) {

			ResolveInfo ri = resolveInfo.get(i);
			String packageName = ri.activityInfo.packageName;

			// only twitter, facebook and mms targets get their own tailored intent
			if (packageName.contains("twitter") || packageName.contains("facebook")||  packageName.contains("mms") ) {
				Intent shareIntent = new Intent();
				// Setting the component pins the intent to this exact activity, so choosing the
				// entry opens it directly.
				shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				if(packageName.contains("twitter")) {
					String twitterMsg;
					if (client.isNumberUS() || Build.isFlex()) {
						twitterMsg = ctx.getString(R.string.twitter_us_body);
						if (!Build.isFlex()) {
							twitterMsg = twitterMsg + " http://app.example/shareA\n";
						}
					} else {
						twitterMsg = ctx.getString(R.string.twitter_intl_body) + " http://app.example/shareA\n";
					}
					shareIntent.putExtra(Intent.EXTRA_TEXT, twitterMsg);
				}else if (packageName.contains("facebook")){
					// This text has no US or international variant; only the Flex check decides
					// whether the link is added.
					String facebookMSg = ctx.getString(R.string.facebook_text);

					if (!Build.isFlex()) {
						facebookMSg = facebookMSg + " http://app.example/shareA";
					}
					shareIntent.putExtra(Intent.EXTRA_TEXT, facebookMSg);

				}else if(packageName.contains("mms")) {
					String mmsMsg;
					if (client.isNumberUS() || Build.isFlex()) {
						mmsMsg = ctx.getString(R.string.mms_us_body);
						if (!Build.isFlex()) {
							mmsMsg = mmsMsg + " http://app.example/shareA\n";
						}
					} else {
						mmsMsg = ctx.getString(R.string.mms_intl_body) + " http://app.example/shareA\n";
					}
					shareIntent.putExtra(Intent.EXTRA_TEXT, mmsMsg);
				}
				// LabeledIntent shows the entry with the app's own label and icon, using
				// packageName as the package those come from.
				intentList.add(new LabeledIntent(shareIntent, packageName, ri.loadLabel(packageManager), ri.icon));
			}
		}

		// convert intentList to array
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

		// EXTRA_INITIAL_INTENTS adds the tailored entries to the chooser alongside the targets
		// found for the base intent.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		ctx.startActivity(chooserIntent);
	}

	/**
	 * The text joins share_text, the number formatted with intlSim, and the update-contact string,
	 * with the link appended on non-Flex builds. The subject is fixed English text.
	 */
	public static void shareNumber(Context ctx, String intlSim, String sourceNumber, String intlUser) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		String shareText = ctx.getString(R.string.share_text)+MDNUtil.getInstance().formatInternational(intlSim, sourceNumber)+
				ctx.getString(R.string.please_update_my_contact_information);
		if (!Build.isFlex()) {
			shareText += "http://app.example/shareA";
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, "You need this… It’s amazing!");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		ctx.startActivity(Intent.createChooser(intent, "Share via"));
	}
}
