/*
 * Draws a loading-screen background by tiling one texture, repeated on both axes, over the full
 * hud area.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.GameMain;

public class LoadingBackground extends Actor {

	Texture background;

	public LoadingBackground () {
		// Loaded straight from the file rather than through the asset loader.
		background = new Texture("loading/bg_screen.png");
		background.setWrap(TextureWrap.Repeat,TextureWrap.Repeat);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Forces full alpha and ignores parentAlpha.
		batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);
		float drawX = getX();
		float drawY = getY();
		if (background != null) {
			// Tiles the texture over the whole hud area: a source area of the hud's size repeats it
			batch.draw(background, drawX, drawY, 0, 0, GameMain.getHud().getWidth(), GameMain.getHud().getHeight(), 1, 1, 0, 0, 0, (int) GameMain.getHud().getWidth(), (int) GameMain.getHud().getHeight(), false, false);
		}
	}

}
