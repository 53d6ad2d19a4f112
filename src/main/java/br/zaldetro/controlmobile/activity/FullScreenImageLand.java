package br.zaldetro.controlmobile.activity;

/**
 * A mesma FullScreenImage, aberta em paisagem (android:screenOrientation="landscape" no manifesto).
 */
public class FullScreenImageLand extends FullScreenImage {
}
