/*
 * Chain of responsibility that turns a jump string into an Intent: createIntent asks this link
 * first and recurses into nextStrategy only when this link returns null, so the first non-null
 * Intent wins and the end of the chain yields null. setNextStrategy returns its argument, so links
 * can be wired in one expression, as a.setNextStrategy(b).setNextStrategy(c).
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

/**
 * 跳转策略链的一环：自己能处理跳转字符串就给出Intent，否则交给下一环
 */
public abstract class JumpStrategy {

    private JumpStrategy nextStrategy;

    /**
     * 本策略处理跳转字符串，不能处理时返回null
     */
    public abstract Intent createIntentMySelf(Context context, String jumpString);

    /**
     * 设置下一环，返回下一环以便连续设置
     */
    public JumpStrategy setNextStrategy(JumpStrategy nextStrategy) {
        this.nextStrategy = nextStrategy;
        return nextStrategy;
    }

    public Intent createIntent(Context context, String jumpString) {
        Intent intent = createIntentMySelf(context, jumpString);
        if (intent == null && nextStrategy != null) {
            intent = nextStrategy.createIntent(context, jumpString);
        }
        return intent;
    }
}
