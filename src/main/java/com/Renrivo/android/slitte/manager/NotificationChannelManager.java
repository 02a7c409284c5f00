/*
 * Builds and registers Android notification channels for three mail categories (main, CC and VIP),
 * each at high, normal or low priority, plus one silent channel. Each public get*Channel method
 * maps a priority to a fixed channel id and hands a builder lambda to getNotificationChannel. That
 * method builds the wanted channel, compares it with the one the system holds and registers it
 * again when they differ. Builders attach sound, vibration and a group, and they register the
 * group on every call. The id-to-name map lets checkAndUpdateNotificationChannels rename already
 * registered channels after the app language changes.
 */
package com.Renrivo.android.slitte.manager;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class NotificationChannelManager {
    /**
     * Created on the first getInstance call and then reused; nothing ever resets it.
     */
    private static NotificationChannelManager mInstance;
    /**
     * Maps each priority channel id to its localized display name. Only
     * checkAndUpdateNotificationChannels reads it. "channel_silent" and the group ids are not
     * keys, so those are never renamed.
     */
    private Map<String, String> channelIdsNames = new HashMap();

    private NotificationChannelManager() {
        // The language is refreshed first so that every getString below resolves in the current
        // app locale.
        SlitteApp.Companion.updateAppLanguage();

        channelIdsNames.put("main_high", SlitteApp.Companion.getAppContext().getString(R.string.nc_email_priority_high));
        channelIdsNames.put("main_low", SlitteApp.Companion.getAppContext().getString(R.string.nc_email_priority_low));
        channelIdsNames.put("main_normal", SlitteApp.Companion.getAppContext().getString(R.string.nc_email_priority_normal));

        channelIdsNames.put("cc_high", SlitteApp.Companion.getAppContext().getString(R.string.nc_cc_priority_high));
        channelIdsNames.put("cc_normal", SlitteApp.Companion.getAppContext().getString(R.string.nc_cc_priority_normal));
        channelIdsNames.put("cc_low", SlitteApp.Companion.getAppContext().getString(R.string.nc_cc_priority_low));

        channelIdsNames.put("vip_high", SlitteApp.Companion.getAppContext().getString(R.string.nc_vip_priority_high));
        channelIdsNames.put("vip_normal", SlitteApp.Companion.getAppContext().getString(R.string.nc_vip_priority_normal));
        channelIdsNames.put("vip_low", SlitteApp.Companion.getAppContext().getString(R.string.nc_vip_priority_low));
    }

    /**
     * Lazy creation with no locking; callers are expected to use it from one thread.
     */
    public static NotificationChannelManager getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationChannelManager();
        }
        return mInstance;
    }

    public NotificationChannel getMainChannel(Context context, ChaynsFirebaseMessagingService.EmailPriority emailPriority) {
        // The id starts as normal. The switch has no default, so NORMAL and any other value keep
        // "main_normal", HIGH gives "main_high" and LOW gives "main_low". These ids must match the
        // map keys and the channels already registered on devices.
        String id = "main_normal";
        switch(emailPriority) {
            case HIGH:
                id = "main_high";
                break;
            case LOW:
                id = "main_low";
        }

        // The build is passed as a lambda so that getNotificationChannel decides when it runs,
        // with the id it was given.
        return this.getNotificationChannel(context, id, (channelId) -> {
            return this.buildMainChannel(context, channelId, emailPriority);
        });
    }

    /**
     * Below API 26 this does nothing. Otherwise it renames each registered channel whose name
     * differs, ignoring case, from the name for its id in the current language.
     */
    public void checkAndUpdateNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            SlitteApp.Companion.updateAppLanguage();
            // A throwaway instance rebuilds the map with the language just applied; only its map
            // is kept.
            channelIdsNames = new NotificationChannelManager().channelIdsNames;

            android.app.NotificationManager notificationManager = (android.app.NotificationManager) SlitteApp.Companion.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();

            if (notificationChannels != null && notificationChannels.size() > 0) {
                for (NotificationChannel nc: notificationChannels) {
                    String channelNewName = channelIdsNames.get(nc.getId());

                    // A channel id missing from the map, such as "channel_silent", yields null and
                    // is skipped.
                    if (channelNewName != null && !channelNewName.equalsIgnoreCase(nc.getName().toString())) {
                        // Creating a channel with an existing id is how Android updates it.
                        // Android may change the name this way, but settings the user changed stay
                        // in place.
                        notificationManager.createNotificationChannel(new NotificationChannel(nc.getId(), channelNewName, nc.getImportance()));
                    }
                }
            }
        }
    }

    @RequiresApi(
            api = 26
    )
    private NotificationChannel buildMainChannel(Context context, String id, ChaynsFirebaseMessagingService.EmailPriority priority) {
        // The main, CC and VIP builders differ only in their string resources and target group.
        // All three share the vibration pattern and the sound.
        NotificationChannel channel;
        switch(priority) {
            case HIGH:
                String namehigh = context.getString(R.string.nc_email_priority_high);
                channel = new NotificationChannel(id, namehigh, android.app.NotificationManager.IMPORTANCE_HIGH);
                break;
            case LOW:
                String namelow = context.getString(R.string.nc_email_priority_low);
                channel = new NotificationChannel(id, namelow, android.app.NotificationManager.IMPORTANCE_LOW);
                break;
            default:
                String name = context.getString(R.string.nc_email_priority_normal);
                channel = new NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
        }

        channel.enableVibration(true);
        // Values are alternating off/on durations in milliseconds, starting with a wait: 100 off,
        // 200 on, 300 off, 400 on, 500 off.
        channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L});
        // The sound is the bundled raw resource, addressed by an android.resource URI and tagged
        // with notification usage.
        channel.setSound(this.getPackageResourceUri(context, R.raw.new_notification), getNotificationAudioAttributes());
        // getToGroup registers "group_to" on every build, so the group exists before
        // getNotificationChannel registers this channel.
        channel.setGroup(getToGroup(context).getId());
        return channel;
    }

    /**
     * Uses one fixed id whatever the priority. The channel has default importance and vibration
     * but sets no sound or group of its own.
     */
    public NotificationChannel getSilentChannel(Context context) {
        return getNotificationChannel(context, "channel_silent", channelId -> {
            return buildSilentChannel(context, channelId);
        });
    }

    private NotificationChannel buildSilentChannel(Context context, String id) {
        String name = context.getString(R.string.nc_silent_name);
        NotificationChannel channel = new NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L});
        return channel;
    }

    public NotificationChannel getCCChannel(Context context, ChaynsFirebaseMessagingService.EmailPriority emailPriority) {
        // Same mapping as the main channel: HIGH gives "cc_high", LOW gives "cc_low", and anything
        // else gives "cc_normal".
        String id = "cc_normal";
        switch(emailPriority) {
            case HIGH:
                id = "cc_high";
                break;
            case LOW:
                id = "cc_low";
        }

        return getNotificationChannel(context, id, channelId -> {
            return buildCCChannel(context, channelId, emailPriority);
        });
    }

    private NotificationChannel buildCCChannel(Context context , String id, ChaynsFirebaseMessagingService.EmailPriority priority) {
        NotificationChannel channel;
        switch(priority) {
            case HIGH:
                String namehigh = context.getString(R.string.nc_cc_priority_high);
                channel = new NotificationChannel(id, namehigh, android.app.NotificationManager.IMPORTANCE_HIGH);
                break;
            case LOW:
                String namelow = context.getString(R.string.nc_cc_priority_low);
                channel = new NotificationChannel(id, namelow, android.app.NotificationManager.IMPORTANCE_LOW);
                break;
            default:
                String name = context.getString(R.string.nc_cc_priority_normal);
                channel = new NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
        }

        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L});
        channel.setSound(this.getPackageResourceUri(context, R.raw.new_notification), getNotificationAudioAttributes());
        // Places the channel under "group_cc", which is registered by this call.
        channel.setGroup(getCCGroup(context).getId());
        return channel;
    }

    public NotificationChannel getVIPChannel(Context context, ChaynsFirebaseMessagingService.EmailPriority emailPriority) {
        // Same mapping for VIP: "vip_high", "vip_low", and otherwise "vip_normal".
        String id = "vip_normal";
        switch(emailPriority) {
            case HIGH:
                id = "vip_high";
                break;
            case LOW:
                id = "vip_low";
        }

        return getNotificationChannel(context, id, channelId -> {
            return buildVIPChannel(context, channelId, emailPriority);
        });
    }

    private NotificationChannel buildVIPChannel(Context context, String id, ChaynsFirebaseMessagingService.EmailPriority priority) {
        NotificationChannel channel;
        switch(priority) {
            case HIGH:
                String namehigh = context.getString(R.string.nc_vip_priority_high);
                channel = new NotificationChannel(id, namehigh, android.app.NotificationManager.IMPORTANCE_HIGH);
                break;
            case LOW:
                String namelow = context.getString(R.string.nc_vip_priority_low);
                channel = new NotificationChannel(id, namelow, android.app.NotificationManager.IMPORTANCE_LOW);
                break;
            default:
                String name = context.getString(R.string.nc_vip_priority_normal);
                channel = new NotificationChannel(id, name, android.app.NotificationManager.IMPORTANCE_DEFAULT);
        }

        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L});
        channel.setSound(this.getPackageResourceUri(context, R.raw.new_notification), getNotificationAudioAttributes());
        // Places the channel under "group_vip", which is registered by this call.
        channel.setGroup(getVIPGroup(context).getId());
        return channel;
    }

    /**
     * Registers the VIP group under its localized name every time it is called.
     */
    @TargetApi(26)
    private static NotificationChannelGroup getVIPGroup(Context context) {
        String vipString = context.getString(R.string.nc_vip_group);
        return createGroup(context, "group_vip", vipString);
    }

    /**
     * Registers the CC group under its localized name every time it is called.
     */
    @TargetApi(26)
    private static NotificationChannelGroup getCCGroup(Context context) {
        String ccString = context.getString(R.string.nc_cc_group);
        return createGroup(context, "group_cc", ccString);
    }

    /**
     * Returns true only on API 26 or later, with an app context, with app notifications allowed,
     * with the named group not blocked (checked on API 28+), and with the channel's importance not
     * NONE. Below API 26 it always returns false.
     */
    public boolean isNotificationChannelEnabled(final String notificationGroupId, final String notificationChannelId) {
        if(SlitteApp.Companion.getAppContext() == null) {
            return false;
        }

        if(!NotificationManagerCompat.from(SlitteApp.Companion.getAppContext()).areNotificationsEnabled()) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationManager notificationManager;

            notificationManager = (android.app.NotificationManager) SlitteApp.Companion.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= 28) {
                final List<NotificationChannelGroup> notificationChannelGroups = notificationManager.getNotificationChannelGroups();
                // The first group with a matching id decides the result. If no group matches, the
                // check goes on to the channel.
                for (final NotificationChannelGroup notificationChannelGroup : notificationChannelGroups) {
                    if (TextUtils.equals(notificationChannelGroup.getId(), notificationGroupId)) {
                        if (notificationChannelGroup.isBlocked()) {
                            return false;
                        }
                        break;
                    }
                }
            }

            // Looks up the channel by id alone; the group id plays no part here.
            final int importance = notificationManager.getNotificationChannel(notificationChannelId).getImportance();
            return importance != android.app.NotificationManager.IMPORTANCE_NONE;

        }

        return false;
    }

    /**
     * Registers the group for main (To) mail under its localized name every time it is called.
     */
    @TargetApi(26)
    private static NotificationChannelGroup getToGroup(Context context) {
        String toString = context.getString(R.string.nc_to_group);
        return createGroup(context, "group_to", toString);
    }

    @TargetApi(26)
    private NotificationChannel getNotificationChannel(Context context, String channelId, Function<String, NotificationChannel> build) {
        NotificationChannel channelBuild = build.apply(channelId);
        if (Build.VERSION.SDK_INT < 26) {
            return channelBuild;
        } else {
            android.app.NotificationManager notificationManager = getNotificationManager(context);
            NotificationChannel channelSystem = notificationManager.getNotificationChannel(channelId);
            if (channelBuild.equals(channelSystem)) {
                return channelSystem;
            } else {
                notificationManager.createNotificationChannel(channelBuild);
                return channelBuild;
            }
        }
    }

    private Uri getPackageResourceUri(Context context, int resId) {
        String packageName = context.getPackageName();
        String prefix = "android.resource://" + packageName + "/";
        return Uri.parse(prefix + resId);
    }

    private static AudioAttributes getNotificationAudioAttributes() {
        return (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
    }

    /**
     * Registering a group whose id already exists is allowed and updates its name. Below API 26
     * the group object is returned without being registered.
     */
    private static NotificationChannelGroup createGroup(Context context, String groupId, String groupName) {
        NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
        if (Build.VERSION.SDK_INT < 26) {
            return group;
        } else {
            getNotificationManager(context).createNotificationChannelGroup(group);
            return group;
        }
    }

    private static android.app.NotificationManager getNotificationManager(Context context) {
        return (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
