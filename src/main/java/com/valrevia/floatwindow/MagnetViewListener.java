/*
 * Callbacks for a FloatingMagnetView being removed or clicked, each receiving that view.
 */
package com.valrevia.floatwindow;

public interface MagnetViewListener {

    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);

}
