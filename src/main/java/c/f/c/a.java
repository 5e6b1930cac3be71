package c.f.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {
	// The resource's drawable as it is, unscaled.
	public static Drawable a(Context context, int id){
		return context.getResources().getDrawable(id, null);
	}
}
