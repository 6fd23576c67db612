/*
 * Reaches MediaPlayer metadata through reflection and keeps one shared static result.
 * enableMetadata finds a declared method named getMetadata, calls it with two false arguments and
 * stores the return value, or null if reflection fails; isAvailable reports which happened.
 * getMetadataFlag and hasMetadata then find methods named getBoolean and has on that object's
 * class, call them with an integer key, and return false if the call fails. enableMetadata must
 * run first, because both of those dereference the stored object.
 */
package video.format.converter.view;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MetadataReflector {
 
    private static Object metadataInstance;
 
    /**
     * Matches on name only: with several overloads, whichever getDeclaredMethods lists first is
     * returned, and null is returned when none matches.
     */
    private static Method findGetBooleanMethod(Class<?> metadataClass)
    {
        Method[] methods = metadataClass.getDeclaredMethods();
 
        for (Method method : methods)
        {
            if (TextUtils.equals(method.getName(), "getBoolean"))
            {
                return method;
            }
        }
        return null;
    }
 
    public static void enableMetadata(MediaPlayer mediaPlayer)
    {
        Method method = findMetadataMethod();
        method.setAccessible(true);
        try
        {
            // A successful call returns here. The reflection failures below fall through and clear
            // the instance, so isAvailable reports false.
            metadataInstance = method.invoke(mediaPlayer, new Object[]{false, false});
            return;
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
 
        metadataInstance = null;
    }
 
    public static boolean isAvailable()
    {
        return metadataInstance != null;
    }
 
    public static boolean getMetadataFlag(int key)
    {
        Method method = findGetBooleanMethod(metadataInstance.getClass());
        boolean result = false;
        try
        {
            // The reflected call returns a boxed Boolean, which is unboxed here; a failed call
            // leaves the result false.
            result = (Boolean) method.invoke(metadataInstance, key);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
 
        return result;
    }
 
    private static Method findMetadataMethod()
    {
        Method[] methods = MediaPlayer.class.getDeclaredMethods();
 
        for (Method method : methods)
        {
            if (TextUtils.equals(method.getName(), "getMetadata"))
            {
                return method;
            }
        }
 
        return null;
    }
 
    private static Method findHasMethod(Class<?> metadataClass)
    {
        Method[] methods = metadataClass.getDeclaredMethods();
 
        for (Method method : methods)
        {
            if (TextUtils.equals(method.getName(), "has"))
            {
                return method;
            }
        }
 
        return null;
    }
 
    public static boolean hasMetadata(int key)
    {
        Method method = findHasMethod(metadataInstance.getClass());
        boolean result = false;
 
        try
        {
            result = (Boolean) method.invoke(metadataInstance, key);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
 
        return result;
    }
}
