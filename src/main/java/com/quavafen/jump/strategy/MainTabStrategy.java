/*
 * Handles jump strings whose launch value is launch_main_tab by opening MainActivity in a new task
 * and passing the whole jump string along as extra_jump_string; any other string, unparseable JSON
 * or one without a launchParams object yields null.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import com.gardetor.xiongxionghua.MainActivity;

import org.json.JSONObject;

public class MainTabStrategy extends JumpStrategy {

    @Override
    public Intent createIntentMySelf(Context context, String jumpString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jumpString);
            String launch = jsonObject.optString("launch");
            if (launch.equals("launch_main_tab")) {
                JSONObject launchParams = jsonObject
                        .optJSONObject("launchParams");
                // launchParams is only checked for presence; its contents travel inside the full
                // jump string.
                if (launchParams != null) {
                    Intent intent = new Intent(context,MainActivity.class);
                    intent.putExtra("extra_jump_string", jumpString);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
