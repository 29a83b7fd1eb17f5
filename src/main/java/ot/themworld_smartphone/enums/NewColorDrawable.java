/*
 * Maps need IDs and Color values to icon and colour resource IDs for three needs: connect, pay and
 * authenticate. The ID constants feed three switches: one for the list icon, one for the _2
 * action-bar icon and one for the Color key, so adding a need means adding a case to each. Unknown
 * IDs give transparent icons or Color.NULL.
 */
package ot.themworld_smartphone.enums;

import ot.themworld_smartphone.R;

public class NewColorDrawable {
    
    /**
     * Need IDs are compared only with these constants; any other ID falls through to the defaults
     * below.
     */
    private static final int CONNECT_ID = 29;
    private static final int PAY_ID = 30;
    private static final int AUTHENTICATE_ID = 33;
    
    public enum Color {
        
        NULL,
        IDENTITY,
        CONNECTED,
        PAY
    }
    
    public static int getDrawableFromColor(Color color) {
        
        // NULL has no case and returns transparent, the value callers test for to skip an icon.
        int drawable = android.R.color.transparent;
        
        switch (color) {
            case IDENTITY:
                drawable = R.drawable.icon_identity;
                break;
            case CONNECTED:
                drawable = R.drawable.icon_connected;
                break;
            case PAY:
                drawable = R.drawable.icon_pay;
                break;
        }
        return drawable;
    }
    
    // Get icon to main lists
    public static int getDrawableFromNeedId(int needId) {
        
        int drawable = android.R.color.transparent;
        
        switch (needId) {
            case CONNECT_ID:
                drawable = R.drawable.icon_connected;
                break;
            case PAY_ID:
                drawable = R.drawable.icon_pay;
                break;
            case AUTHENTICATE_ID:
                drawable = R.drawable.icon_identity;
                break;
        }
        
        return drawable;
    }

    // Get icon to details action bar
    public static int getDetailsDrawableFromNeedId(int needId) {

        int drawable = android.R.color.transparent;
    
        switch (needId) {
            case CONNECT_ID:
                drawable = R.drawable.icon_connected_2;
                break;
            case PAY_ID:
                drawable = R.drawable.icon_pay_2;
                break;
            case AUTHENTICATE_ID:
                drawable = R.drawable.icon_identity_2;
                break;
        }
        return drawable;
    }

    // Every need currently uses the same color
    public static int getColor(Color color) {
        
        // White is returned for every value, NULL included, because no case reassigns it.
        int colorR = android.R.color.white;
        
        switch (color) {
            case IDENTITY:
                break;
            case CONNECTED:
                break;
            case PAY:
                break;
        }
        return colorR;
    }
    
    public static Color getColorFromNeedId(int needId) {
        
        // Example: needId 30 (PAY_ID) yields PAY; needId 31 matches no case and yields NULL.
        Color color = Color.NULL;
        
        switch (needId) {
            case CONNECT_ID:
                color = Color.CONNECTED;
                break;
            case PAY_ID:
                color = Color.PAY;
                break;
            case AUTHENTICATE_ID:
                color = Color.IDENTITY;
                break;
        }
        
        return color;
    }
}
