package br.zaldetro.controlmobile.utils;

import android.content.Context;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

/**
 * Banco chave/valor (SnappyDB) do aparelho, onde o rastreamento guarda as localizacoes
 * ("localizacao:<ms>") e as situacoes do GPS ("situacaoGPS:<ms>") ate serem enviadas ao servidor.
 */
public class DatabaseNoSQL {

	private static final String TAG = "Control Mobile [Database NoSQL]";
	private static final String NOME_BANCO = "controlmobile-nosql";

	private Context context;
	private DB snappydb;

	public DatabaseNoSQL(Context context) {
		this.context = context;
	}

	/** Abre o banco quando ainda nao esta aberto; uma falha fica apenas no log. */
	public void safeOpen() {
		try {
			if (snappydb == null || !snappydb.isOpen()) snappydb = DBFactory.open(context, NOME_BANCO);
		} catch (SnappydbException e) {
			Log.e(TAG, "NAO FOI POSSIVEL ABRIR O BANCO NOSQL: " + e.getMessage());
		}
	}

	public DB getSnappydb() {
		return snappydb;
	}
}
