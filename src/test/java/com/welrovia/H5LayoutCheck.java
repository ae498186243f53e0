package com.welrovia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5LayoutCheck {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        for (Field f : R.layout.class.getFields()) {
            try {
                View v = LayoutInflater.from(a).inflate(f.getInt(null), new FrameLayout(a), false);
                v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                v.layout(0, 0, 480, 800);
                Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xFFFFFFFF);
                v.draw(new Canvas(b));
                try (FileOutputStream o = new FileOutputStream("/tmp/h5shots/" + f.getName() + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
                System.out.println("OK " + f.getName());
            } catch (Throwable t) {
                System.out.println("FAIL " + f.getName() + " " + t);
            }
        }
    }
}
