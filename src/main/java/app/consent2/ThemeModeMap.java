package app.consent2;

import com.inmobi.cmp.data.model.ThemeMode;

// Maps each ThemeMode ordinal to its switch case index
public abstract class ThemeModeMap

{
    public static final int[] $SwitchMap$com$inmobi$cmp$data$model$ThemeMode;

    static
    {
        int[] ordinals = new int[ThemeMode.values().length];
        ordinals[ThemeMode.LIGHT.ordinal()] = 1;
        ordinals[ThemeMode.DARK.ordinal()] = 2;
        $SwitchMap$com$inmobi$cmp$data$model$ThemeMode = ordinals;
    }
}
