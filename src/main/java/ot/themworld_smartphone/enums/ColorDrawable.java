/*
 * Turns a solution, identified by its exact name, or a Color value into Android resource IDs for
 * icons and colours. Five names are recognised, each tied to one Color value, one list icon and
 * one action-bar icon whose resource name ends in _2. getColorFromSolution gives the Color, which
 * getDrawableFromColor and getColor then resolve, while the two Solution-based methods go straight
 * from name to icon. Any name or value outside the five gives a fallback: transparent for icons,
 * Color.NULL for the colour key and light_blue for the colour resource.
 */
package ot.themworld_smartphone.enums;

import ot.themworld_smartphone.R;
import ot.themworld_smartphone.models.Solution;

public class ColorDrawable {
    
    /**
     * NULL is the value for no match, and every resource lookup below treats it as the default
     * case.
     */
    public enum Color {
        
        NULL,
        PURPLE,
        GREEN,
        PINK,
        BLUE,
        ORANGE
    }
    
    public static int getDrawableFromColor(Color color) {
        
        // android.R.color.transparent stands for no icon, and NULL skips every case and returns
        // it. A null color throws NullPointerException at the switch, as Java does for enum
        // switches.
        int drawable = android.R.color.transparent;
        
        switch (color) {
            case PURPLE:
                drawable = R.drawable.icon_smart_transactions;
                break;
            case GREEN:
                drawable = R.drawable.icon_mobile_financial_services;
                break;
            case PINK:
                drawable = R.drawable.icon_digital_identity;
                break;
            case BLUE:
                drawable = R.drawable.icon_transport_and_access_control;
                break;
            case ORANGE:
                drawable = R.drawable.icon_machine_to_machine;
                break;
        }
        return drawable;
    }
    
    // Get icon to main lists
    public static int getDrawableFromSolution(Solution solution) {
        
        int drawable = android.R.color.transparent;
        // A null solution or an empty name keeps the transparent result; the name itself must not
        // be null, since isEmpty is called on it.
        if (solution != null) {
            
            String name = solution.getName();
            if (!name.isEmpty()) {
                
                // Matching is exact and case-sensitive, so "smart transactions" or a name with a
                // trailing space returns transparent.
                if (name.equals("Smart Transactions")) {
                    drawable = R.drawable.icon_smart_transactions;
                }
                else if (name.equals("Mobile Financial Services")) {
                    drawable = R.drawable.icon_mobile_financial_services;
                }
                else if (name.equals("Digital Identity")) {
                    drawable = R.drawable.icon_digital_identity;
                }
                else if (name.equals("Transport & Access Control")) {
                    drawable = R.drawable.icon_transport_and_access_control;
                }
                else if (name.equals("Machine-to-Machine")) {
                    drawable = R.drawable.icon_machine_to_machine;
                }
            }
        }
        
        return drawable;
    }
    
    // Get icon to details action bar
    public static int getDetailsDrawableFromSolution(Solution solution) {
        
        // Same checks and names as getDrawableFromSolution, but each match picks the _2 variant of
        // the icon.
        int drawable = android.R.color.transparent;
        if (solution != null) {
            
            String name = solution.getName();
            if (!name.isEmpty()) {
                
                if (name.equals("Smart Transactions")) {
                    drawable = R.drawable.icon_smart_transactions_2;
                }
                else if (name.equals("Mobile Financial Services")) {
                    drawable = R.drawable.icon_mobile_financial_services_2;
                }
                else if (name.equals("Digital Identity")) {
                    drawable = R.drawable.icon_digital_identity_2;
                }
                else if (name.equals("Transport & Access Control")) {
                    drawable = R.drawable.icon_transport_and_access_control_2;
                }
                else if (name.equals("Machine-to-Machine")) {
                    drawable = R.drawable.icon_machine_to_machine_2;
                }
            }
        }
        
        return drawable;
    }
    
    public static int getColor(Color color) {
        
        // light_blue is what NULL gets, since no case matches it.
        int colorR = R.color.light_blue;
        
        switch (color) {
            case PURPLE:
                colorR = R.color.purple;
                break;
            case GREEN:
                colorR = R.color.green;
                break;
            case PINK:
                colorR = R.color.pink;
                break;
            case BLUE:
                colorR = R.color.blue;
                break;
            case ORANGE:
                colorR = R.color.orange;
                break;
        }
        return colorR;
    }
    
    public static Color getColorFromSolution(Solution solution) {
		
		// solution and its name must be non-null here, whereas the icon methods test for a null
		// solution. Example: "Digital Identity" returns PINK, which getColor turns into
		// R.color.pink.
		String name = solution.getName();
		if (!name.isEmpty()) {
			
			if (name.equals("Smart Transactions")) {
				return Color.PURPLE;
			}
			if (name.equals("Mobile Financial Services")) {
				return Color.GREEN;
			}
			if (name.equals("Digital Identity")) {
				return Color.PINK;
			}
			if (name.equals("Transport & Access Control")) {
				return Color.BLUE;
			}
			if (name.equals("Machine-to-Machine")) {
				return Color.ORANGE;
			}
		}
		
		return Color.NULL;
	}
}
