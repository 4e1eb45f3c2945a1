/*
 * Declares an empty class with no fields or methods.
 */
package com.game.world.entity.pickup;

public class CoinStub {

}
