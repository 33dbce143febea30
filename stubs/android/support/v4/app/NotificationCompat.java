// Stands in for the Android support library (v4 NotificationCompat): the Builder hands on to android.app.Notification.Builder, on a default channel from API 26.
package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    public static class Builder {
        private final Context context;
        private final Notification.Builder builder;
        private int priority = Notification.PRIORITY_DEFAULT;

        public Builder(Context context) {
            this.context = context;
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setPriority(int pri) {
            priority = pri;
            builder.setPriority(pri);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            // The support library's Builder(Context) leaves the channel unset, so on API 26 and
            // later its notifications are not posted. This stub instead creates a default channel
            // and sets it.
            if (Build.VERSION.SDK_INT >= 26) {
                // Channel importance is fixed once made, so high-priority posts get their own channel.
                boolean high = priority >= PRIORITY_HIGH;
                String channelId = high ? "default_high" : "default";
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null && nm.getNotificationChannel(channelId) == null) {
                    nm.createNotificationChannel(new NotificationChannel(channelId, high ? "重要通知" : "通知",
                            high ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT));
                }
                builder.setChannelId(channelId);
            }
            return builder.build();
        }
    }
}
