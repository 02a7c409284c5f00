/*
 * Asks the host for compass readings and forwards each one to the page. call passes onGoing and
 * updateInterval to getCompassData together with a lambda, and the lambda hands each data object
 * to injectJavascript under the callback name. Results arrive whenever the interface invokes the
 * lambda, so a reply may come after call returns. Direction pairs a number with a short label, and
 * CompassData holds degrees, a direction number and its label.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class GetCompassDataCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private boolean onGoing;
    private int updateInterval;

    @Override
    public void call(BaseCallsInterface bci) {
        bci.getCallInterface().getCompassData(onGoing, updateInterval, data -> injectJavascript(bci, callback, data));
    }

    /**
     * Ids step clockwise from NORTH at 0 to NORTH_WEST at 7, and UNSPECIFIED uses -1 outside that
     * range.
     */
    public enum Direction {
        UNSPECIFIED(-1, "unspecified"), NORTH(0, "N"), NORTH_EAST(1, "NE"), EAST(2, "E"), SOUTH_EAST(3, "SE"),
        SOUTH(4, "S"), SOUTH_WEST(5, "SW"), WEST(6, "W"), NORTH_WEST(7, "NW");

        private final int id;
        private final String description;

        Direction(int id, String description) {
            this.id = id;
            this.description = description;
        }

        public int getId() { return id; }

        public String getDescription() { return description; }
    }

    public static class CompassData {
        private double degrees;
        private int direction;
        private String directionDescription;

        public CompassData(double degrees, int direction, String directionDescription) {
            this.degrees = degrees;
            this.direction = direction;
            this.directionDescription = directionDescription;
        }
    }
}
