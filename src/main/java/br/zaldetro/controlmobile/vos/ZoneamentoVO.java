package br.zaldetro.controlmobile.vos;

import java.io.Serializable;

/**
 * Only carried inside PromotorVO; no member of it is used.
 */
public class ZoneamentoVO implements Serializable {

	private static final long serialVersionUID = -8267501834503699491L;
}
