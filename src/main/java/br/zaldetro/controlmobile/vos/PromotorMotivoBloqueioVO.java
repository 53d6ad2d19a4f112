package br.zaldetro.controlmobile.vos;

import java.io.Serializable;

/**
 * Only carried inside PromotorVO; no member of it is used.
 */
public class PromotorMotivoBloqueioVO implements Serializable {

	private static final long serialVersionUID = 61395481986531218L;
}
