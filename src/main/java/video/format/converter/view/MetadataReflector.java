package video.format.converter.view;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls MediaPlayer's getMetadata through reflection. The result is held in one static field
 * shared by all players.
 */
class MetadataReflector {
 
    private static Object metadataInstance;
 
    /**
     * Returns the first declared method named getBoolean, whatever its parameters, or null if
     * there is none.
     */
    private static Method findGetBooleanMethod(Class paramClass)
    {
        Method[] methods = paramClass.getDeclaredMethods();
 
        for (Method method : methods)
        {
            if (TextUtils.equals(method.getName(), "getBoolean"))
            {
                return method;
            }
        }
        return null;
    }
 
    /**
     * Calls getMetadata with two false arguments. If the reflective call fails, the instance is
     * cleared so isAvailable reports false.
     */
    public static void enableMetadata(MediaPlayer mediaPlayer)
    {
        Method localMethod = findMetadataMethod();
        localMethod.setAccessible(true);
        try
        {
            metadataInstance = localMethod.invoke(mediaPlayer, new Object[]{false, false});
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
 
    /**
     * Requires a prior successful enableMetadata, since metadataInstance is read directly. Returns
     * false if the invocation fails.
     */
    public static boolean getMetadataFlag(int paramInt)
    {
        Method localMethod = findGetBooleanMethod(metadataInstance.getClass());
        boolean bool = false;
        try
        {
            Boolean localBoolean = (Boolean) localMethod.invoke(metadataInstance, paramInt);
            bool = localBoolean.booleanValue();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
 
        return bool;
    }
 
    /**
     * Only methods declared on MediaPlayer itself are searched, not those of its superclasses.
     */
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
 
    private static Method findHasMethod(Class paramClass)
    {
        Method[] methods = paramClass.getDeclaredMethods();
 
        for (Method method : methods)
        {
            if (TextUtils.equals(method.getName(), "has"))
            {
                return method;
            }
        }
 
        return null;
    }
 
    /**
     * Same contract as getMetadataFlag: enableMetadata must have succeeded, and a failed
     * invocation returns false.
     */
    public static boolean hasMetadata(int paramInt)
    {
        Method localMethod = findHasMethod(metadataInstance.getClass());
        boolean bool = false;
 
        try
        {
            Boolean localBoolean = (Boolean) localMethod.invoke(metadataInstance, paramInt);
            bool = localBoolean.booleanValue();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
 
        return bool;
    }
}
