/*
 * Stats popup that compares one ally warrior with its enemy counterpart. A "show" event with a
 * 1-based slot num loads warrior data for both current timelines at index num - 1. refreshPanels
 * then replaces the two side panels with newly built ones. "hide" closes the popup, and a locale
 * change re-reads the title.
 */
package com.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.model.dto.CharacterDto;
import com.core.model.loader.LevelData;
import com.core.model.loader.WarriorData;
import com.core.util.AssetLoader;
import com.core.util.MusicPlayer;
import com.core.util.Screen;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.handler.HudHandler;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.builder.SpineBuilder;
import com.game.GameMain;

public class StatusPopup extends BasePopup implements HudHandler {
    /**
     * Set in show before refreshPanels; both panel builders read them, so panels can only be built
     * after a show.
     */
    WarriorData allyData, enemyData;

    public StatusPopup() {
        setSize(610, 700);
        setOrigin(Align.center);
        AssetLoader.useAtlas("ui");

        // Dim overlay twice the screen size, drawn behind the 610 by 700 frame.
        HudBuilder.create().color("000000", 0.8f).size(Screen.getWidth() * 2, Screen.getHeight() * 2).align(Align.center).parent(this).name("ov").build();
        HudBuilder.create().ninePatch("popup", 40, 40, 40, 50).size(getWidth(), getHeight()).align(Align.center).parent(this).build();
        // Close button at the top-right, bound to "hide" in registerHandlers.
        HudBuilder.create().region("btn_x").position(-55, -55).align(Align.topRight).parent(this).name("hide").build();
        LabelBuilder.create().text(Localizer.get("stats")).font("warrior_font_50").position(0, 20).align(Align.center | Align.top).parent(this).name("title").build();
        registerHandlers();
        addPressEffect(find("hide", Actor.class));
    }

    /**
     * Left panel: the ally character for slot num, its warrior stats, and the inventory's overall
     * damage and health multipliers.
     */
    private HudGroup buildAllyPanel(int num) {
        float height = getHeight() - 60;
        // Characters are keyed three per timeline; for example timeline 2, slot 1 gives key 7.
        CharacterDto dto = CharacterDto.getCharacterMap().get(GameMain.getSession().level.curTimeline * 3 + num);

        // bonuses are rounded up to two decimals
        double bonusDamage = GameMain.getSession().inventory.totalBonusDamage();
        // For example, a bonus of 1.231 becomes ceil(123.1) / 100 = 1.24, while an exact 1.23
        // stays 1.23; the 1e-4 keeps float noise (1.08f = 1.0800000429) from rounding up.
        double dmg = Math.ceil(bonusDamage * Math.pow(10, 2) - 1e-4) / Math.pow(10, 2);
        double totalBonusHealth = GameMain.getSession().inventory.totalBonusHealth();
        // Health bonus uses the same two-decimal round-up as damage.
        double hp = Math.ceil(totalBonusHealth * Math.pow(10, 2) - 1e-4) / Math.pow(10, 2);
        AssetLoader.useAtlas("ui");
        // The panel is 320 wide and 640 tall (popup height minus 60), and the whole group is drawn
        // at 80% size about its centre.
        return (HudGroup) GroupBuilder.create().size(320, height)
                .children(HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25).size(320, height).align(Align.center),
                        SpineBuilder.create().skeleton(dto.spine).atlas("player").animation(dto.skin + "/idle").touchable(false)
                                .scaleXY(-1, 1).position(0, 100).align(Align.center),
                        LabelBuilder.create().text(dto.name).position(0, 20).align(Align.center | Align.top),
                        LabelBuilder.create().text(Localizer.get("damage") + ": " + allyData.damage).fontScale(0.7f).position(0, 0).align(Align.center),
                        LabelBuilder.create().text(Localizer.get("health") + ": " + allyData.hp).fontScale(0.7f).position(0, -50).align(Align.center),
                        LabelBuilder.create().text("x" + dmg + " " + Localizer.get("all_damage")).fontScale(0.6f).wrap(true, 310).position(0, -150).align(Align.center),
                        LabelBuilder.create().text("x" + hp + " " + Localizer.get("all_health")).fontScale(0.6f).wrap(true, 310).position(0, -220).align(Align.center))
                .origin(Align.center).scale(0.8f).build();
    }

    /**
     * Right panel: the enemy character for slot num from the enemy timeline, with only its damage
     * and health; it is 10 px narrower than the ally panel and not mirrored.
     */
    private HudGroup buildEnemyPanel(int num) {
        float height = getHeight() - 60;
        CharacterDto dto = CharacterDto.getCharacterMap().get(GameMain.getSession().level.curTimelineEnemy * 3 + num);

        return (HudGroup) GroupBuilder.create().size(310, height)
                .children(HudBuilder.create().ninePatch("screen_board", 25, 25, 30, 25).size(310, height).align(Align.center),
                        SpineBuilder.create().skeleton(dto.spine).atlas("enemy").animation(dto.skin + "/idle").touchable(false)
                                .position(0, 100).align(Align.center),
                        LabelBuilder.create().text(dto.name).position(0, 20).align(Align.center | Align.top),
                        LabelBuilder.create().text(Localizer.get("damage") + ": " + enemyData.damage).fontScale(0.7f).position(0, 0).align(Align.center),
                        LabelBuilder.create().text(Localizer.get("health") + ": " + enemyData.hp).fontScale(0.7f).position(0, -50).align(Align.center))
                .origin(Align.center).scale(0.8f).build();
    }

    /**
     * Removes the panels from an earlier show before adding new ones so repeated shows do not
     * stack them; both sit 10 px in from the side and 15 px up from the bottom corners.
     */
    private void refreshPanels(int num) {
        removeActor(find("gAlly", Actor.class));
        removeActor(find("gEnemy", Actor.class));
        Actor ally = buildAllyPanel(num);
        Actor enemy = buildEnemyPanel(num);
        addAligned(ally, 10, 15, Align.bottomLeft);
        addAligned(enemy, 10, 15, Align.bottomRight);

        // Registered by name so the next refresh can find and remove them.
        registerActor("gAlly", ally);
        registerActor("gEnemy", enemy);
    }

    /**
     * Scales the popup in from zero with a swing over 0.3 seconds and shows the overlay again at
     * full scale.
     */
    public void animateIn() {
        setScale(0);
        Actor ov = find("ov", Actor.class);
        if (ov != null) {
            ov.setVisible(true);
            ov.setScale(1);
        }
        addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
    }

    void registerHandlers() {
        GameMain.getHud().registerActor("statusUI", this);
        GameMain.getHud().registerHandler("statusUIHandler", this);
        // Only the close button is bound to an event; "show" and "locale_change" reach handleEvent
        // through statusUIHandler.
        GameMain.getHud().bindClick("statusUI/hide", "statusUIHandler", "hide", 0, null);
    }

    @Override
    public void handleEvent(Actor sender, String action, int num, Object data) {
        switch (action) {
            case ("hide"):
                MusicPlayer.playSound("click.mp3");
                close(0.1f);
                break;
            case ("show"):
                MusicPlayer.playSound("u_popup.mp3");
                GameMain.getHud().addAligned(this, 0, 0, Align.center);
                animateIn();
                toFront();

                // num is 1-based for the character key, but the warrior data lookups take a
                // 0-based index.
                int ally = GameMain.getSession().level.curTimeline;
                int enemy = GameMain.getSession().level.curTimelineEnemy;
                allyData = LevelData.getAllyWarriorData(ally, num - 1);
                enemyData = LevelData.getEnemyWarriorData(enemy, num - 1);
                refreshPanels(num);
                break;
            case ("locale_change"):
                refreshLocale();
                break;
        }
    }

    @Override
    public void refreshLocale() {
        super.refreshLocale();
        find("title", Label.class).setText(Localizer.get("stats"));
    }

}
