package br.zaldetro.controlmobile.activity;

import br.zaldetro.controlmobile.activity.camera.Camera2Activity;

/**
 * Tela de foto a partir do Android 5 (API 21): a mesma de Camera2Activity (Camera2BasicFragment e
 * FotoPreviewFragment), aberta com o pedido 815 e o extra "usuario" (mais "visita" para foto de
 * visita). A foto fica em cacheDir/foto.tmp e o retorno e o resultado 816; sem visita nada e
 * gravado e quem abriu le o arquivo. Os extras "entregaDocumento" e "eventoSelecionado" so
 * acompanham o pedido.
 */
public class CameraVisionActivity extends Camera2Activity {
}
