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
     * Resolves simpleName against the app's package; for example, "Main" in app "a.b" gives
     * "a.b.Main". Activity subclasses are launched. Any other class is instantiated, and each
     * declared runIntent method is invoked with the activity. Unknown classes, and classes that
     * cannot be instantiated, are ignored.
     */
    public static void launchActivityByName(Activity activity, String simpleName, String label) {
        String className = activity.getPackageName() + "." + simpleName;
        try {
            Class<Activity> activityClass = Activity.class;
            Class<?> clazz = Class.forName(className);
            if (activityClass.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLifecycleHelper.reset();
                ActivityLifecycleHelper.execute(activity, new LaunchRequest(activity, intent));
            } else {
                Object instance = clazz.newInstance();

                for (final Method method : clazz.getDeclaredMethods()) {
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(instance, activity);
                        } catch (InvocationTargetException ex) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
