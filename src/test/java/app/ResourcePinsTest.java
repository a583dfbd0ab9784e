/*
 * Checks by reflection that every static int field in the listed holder classes equals the
 * same-named field of the generated R class that has the same resource type. Each holder is loaded
 * by name and each static int is read. Its type byte picks the matching R kind, and a mismatch
 * fails with the holder and field name. The final count must pass 1500, so a run that finds almost
 * no fields cannot pass.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;

/** The numeric resource ids that the holders hold must be the ones aapt gives (res/values/public.xml). */
public class ResourcePinsTest {

    /**
     * Fully qualified names for Class.forName. A misspelt name throws ClassNotFoundException,
     * which fails the test.
     */
    private static final String[] HOLDERS = {
            "app.resources.StringIds", "app.resources.BoolResources", "app.resources.IntegerResources",
            "app.resources.MenuResources", "app.resources.ArrayResources", "app.resources.DrawableResources",
            "app.certificate.StringRes", "app.certificate.DrawableResources", "app.certificate.ViewIdRes",
            "app.certificate.IntegerRes", "app.fingerprint.ui.StringResources", "app.fingerprint.ui.DrawableResources",
            "app.fingerprint.ui.ViewResources", "dnie.signservice.AppStrings", "dnie.signservice.Drawables"};

    @Test
    public void everyHolderIdIsTheGeneratedOne() throws Exception {
        int checked = 0;
        for (String holder : HOLDERS) {
            for (Field f : Class.forName(holder).getDeclaredFields()) {
                // Skips instance fields and any non-int static, such as arrays or strings.
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                int pinned = f.getInt(null);
                // The type is bits 16 to 23 of the id. For 0x7f040012, (0x7f040012 >> 16) & 0xff
                // gives 0x04, so only an R field of that name with type 0x04 can match. A
                // same-named id of another kind is not taken.
                Integer generated = generated(f.getName(), (pinned >> 16) & 0xff);
                if (generated == null && f.getName().startsWith("abc_font_family_")) continue; // gone from appcompat 1.1.0
                assertEquals(holder + "." + f.getName(), Integer.valueOf(pinned), generated);
                checked++;
            }
        }
        assertTrue(checked > 1500);
    }

    private static Integer generated(String name, int type) throws IllegalAccessException {
        for (Class<?> kind : R.class.getDeclaredClasses()) {
            try {
                Field f = kind.getField(name);
                // The type is checked before returning, so a name found in several R kinds
                // resolves to the kind of the pinned id.
                if (f.getType() == int.class && ((f.getInt(null) >> 16) & 0xff) == type) return f.getInt(null);
            } catch (NoSuchFieldException ignored) {
                // not of this kind
            }
        }
        return null;
    }
}
