/*
 * Fills a call row in the contact feed in one of two mirrored layouts. Both paths first set the
 * timestamp and text in the given color through displayBasics. They then pick the feed image for
 * the call type, color the bubble, and show one of the inbound and outbound images while hiding
 * the other. Outbound rows take their background color from the caller; inbound rows use the light
 * grey resource.
 */
package flyp.android.adapters.binders;

import android.content.res.Resources;
import android.view.View;

import flyp.android.R;
import flyp.android.adapters.holders.CallHolder;
import flyp.android.enums.CommType;
import flyp.android.util.image.AssetManager;

public class CallBinder
{
    private static final String TAG = "CallBinder";
    private AssetManager assetManager;
    private Resources resources;

    public CallBinder(AssetManager assetManager, Resources resources)
    {
        this.assetManager = assetManager;
        this.resources = resources;
    }

    /**
     * background is a color int, applied to both the outbound image's background and the shared
     * shape background.
     */
    public void displayOutboundCall(CallHolder callHolder, CommType commType, int background, String timeStamp, String content, int color)
    {
        callHolder = displayBasics(callHolder, timeStamp, content, color);

        // Images, color
        callHolder.outbound.setImageResource(assetManager.getFeedImageResource(commType, true));
        callHolder.outboundBackground.setColor(background);
        callHolder.shapeBackground.setColor(background);

        // Visibility
        callHolder.messageText.setVisibility(View.VISIBLE);
        callHolder.timeStamp.setVisibility(View.VISIBLE);
        callHolder.outbound.setVisibility(View.VISIBLE);
        callHolder.inbound.setVisibility(View.GONE);
    }

    public void displayInboundCall(CallHolder callHolder, CommType commType, String timeStamp, String content, int color)
    {
        // Text/timestamp
        callHolder = displayBasics(callHolder, timeStamp, content, color);

        // Images, colors
        callHolder.inbound.setImageResource(assetManager.getFeedImageResource(commType, true));
        // Inbound calls take no background color from the caller and use the fixed light grey
        // resource.
        callHolder.shapeBackground.setColor(resources.getColor(R.color.light_grey));
        callHolder.inboundBackground.setColor(resources.getColor(R.color.light_grey));

        // Visibility
        callHolder.messageText.setVisibility(View.VISIBLE);
        callHolder.timeStamp.setVisibility(View.VISIBLE);
        callHolder.inbound.setVisibility(View.VISIBLE);
        callHolder.outbound.setVisibility(View.GONE);
    }

    /**
     * Returns the holder it was given; it sets text and colors only and leaves visibility to the
     * callers.
     */
    private CallHolder displayBasics(CallHolder callHolder, String timeStamp, String messageText, int color)
    {
        callHolder.timeStamp.setText(timeStamp);
        callHolder.messageText.setText(messageText);
        callHolder.timeStamp.setTextColor(color);
        callHolder.messageText.setTextColor(color);
        return callHolder;
    }
}
