package renmevia.developper_studio.renmevia_sabah_massa;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity activity, Intent intent) {
        // The helper is reset before every launch; launchActivityByName does the same.
        ActivityLifecycleHelper.reset();
        ActivityLifecycleHelper.execute(activity, new LaunchRequest(activity, intent));
    }

    /**
     * Resolves packageName against the app's package; for example, "Main" in app "a.b" gives
     * "a.b.Main". Activity subclasses are launched. Any other class is instantiated, and each
     * declared runIntent method is invoked with the activity. Unknown classes, and classes that
     * cannot be instantiated, are ignored.
     */
    public static void launchActivityByName(Activity activity, String packageName, String message) {
        String className = activity.getPackageName() + "." + packageName;
        try {
            Class<Activity> activityClass = Activity.class;
            Class<?> clazz = Class.forName(className);
            if (activityClass.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                intent.addFlags(67108864);
                ActivityLifecycleHelper.reset();
                ActivityLifecycleHelper.execute(activity, new LaunchRequest(activity, intent));
            } else {
                Object obj = clazz.newInstance();

                for (final Method method : clazz.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(obj, activity);
                        } catch (InvocationTargetException ex) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            String sb = "Unknown class '" + className + "' for '" +
                    message + "' activity.";
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
