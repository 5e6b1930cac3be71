/*
 * Creates each scene kind on first request and caches it, so later requests return the same
 * instance with its state kept.
 */
package app.cache;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.base.Scene;
import app.game.scene.GameController;
import app.game.scene.GameScene;
import app.game.scene.IntroScreen;
import app.game.scene.MainScreen;
import app.game.scene.RoomScreen;

public class SceneFactory {
	public GameBean gameBean;
	public SparseArray<Scene> scenes;
	
	public SceneFactory(GameBean gameBean){
		this.gameBean = gameBean;
		scenes = new SparseArray<>();
	}
	
	public Scene getScene(int kind){
		Scene scene = scenes.get(kind);
		if(scene == null){
			switch(kind){
			case 5:
				scene = new GameController(gameBean);
				break;
			case 4:
				scene = new GameScene(gameBean);
				break;
			case 3:
				scene = new RoomScreen(gameBean);
				break;
			case 2:
				scene = new MainScreen(gameBean);
				break;
			case 1:
				scene = new IntroScreen(gameBean);
				break;
			default:
				// Unknown kinds get their own MainScreen, cached under that kind and separate from
				// the kind 2 instance.
				scene = new MainScreen(gameBean);
				break;
			}
			scenes.put(kind,scene);
		}
		return scene;
	}
}
