/*
 * Shows a menu whose tapped item opens one of five screens (event, drawing, publish, personal or
 * favorite) and then closes the menu.
 */
package net.elbenex.bcy.view.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.elbenex.bcy.R;
import net.elbenex.bcy.view.drawing.DrawingBoardActivity;
import net.elbenex.bcy.view.event.EventActivity;
import net.elbenex.bcy.view.favorite.FavoriteActivity;
import net.elbenex.bcy.view.personal.PersonalActivity;
import net.elbenex.bcy.view.publish.PublishActivity;

/**
 * 菜单
 */
public class MenuActivity extends Activity{

    /**
     * Set to this same instance in onCreate and used as the Intent context when starting the
     * chosen screen.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        activity = this;
    }

    /**
     * Picks the target by the tapped view's id. It calls finish() after the switch even when no
     * case matches, so any tap closes the menu.
     */
    public void click(View view){
        switch (view.getId()){
            case R.id.menu_event:
                startActivity(new Intent(activity, EventActivity.class));
                break;
            case R.id.menu_drawing:
                startActivity(new Intent(activity, DrawingBoardActivity.class));
                break;
            case R.id.menu_publish:
                startActivity(new Intent(activity, PublishActivity.class));
                break;
            case R.id.menu_personal:
                startActivity(new Intent(activity, PersonalActivity.class));
                break;
            case R.id.menu_favorite:
                startActivity(new Intent(activity, FavoriteActivity.class));
                break;
        }
        finish();
    }
}
