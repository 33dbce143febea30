package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

/**
 * Returns null for every string, so the chain always moves past this link.
 */
public class NinthJumpStrategy extends JumpStrategy {

    @Override
    public Intent createIntentMySelf(Context context, String jumpString) {
        // handles no jump itself: null passes the jump on to the next strategy
        return null;
    }

}
