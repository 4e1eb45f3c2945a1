/*
 * Draws a bridge strip: the texture picked for the current level is tiled along the actor's width
 * at a fixed height of 150. setBridgeLevel swaps in another level's texture by number.
 */
package com.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.game.GameMain;

public class BridgeActor extends Actor {

	Texture bridgeTexture;

	public BridgeActor () {
		bridgeTexture = GameMain.getAssetLoader().getTexture("bridge/bridge_1.png");
		bridgeTexture.setWrap(TextureWrap.Repeat, TextureWrap.ClampToEdge);

	}

	public void setBridgeLevel (int level) {
		// Loads "bridge/bridge_<level>.png", e.g. bridge_3.png for level 3, and tiles it
		// horizontally.
		bridgeTexture = GameMain.getAssetLoader().getTexture("bridge/bridge_" + level + ".png");
		bridgeTexture.setWrap(TextureWrap.Repeat, TextureWrap.ClampToEdge);

	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// Forces full alpha and ignores parentAlpha.
		batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);
		float drawX = getX();
		float drawY = getY();
		if (bridgeTexture != null) {
			float width = getWidth();
			// A source width equal to the actor width, with horizontal Repeat wrap, tiles the
			// texture. The full texture height is stretched to 150.
			batch.draw(bridgeTexture, drawX, drawY, 0, 0, width, 150, 1, 1, 0, 0, 0, (int) width, bridgeTexture.getHeight(), false, false);
		}
	}
}
