package br.zaldetro.controlmobile.vos;

/**
 * A file to upload with AWSUtil.enviarArquivoS3: the object key in the bucket, the local path
 * (relative to the files directory unless the caller says otherwise) and an optional content
 * type. It is also the body of the DESLOCAMENTO_FOTO queue message.
 */
public class ArquivoS3VO {

	private String caminhoS3;
	private String caminhoLocal;
	private String bucket;
	private String contentType;

	public ArquivoS3VO(String caminhoS3, String caminhoLocal, String bucket) {
		this(caminhoS3, caminhoLocal, bucket, null);
	}

	public ArquivoS3VO(String caminhoS3, String caminhoLocal, String bucket, String contentType) {
		this.caminhoS3 = caminhoS3;
		this.caminhoLocal = caminhoLocal;
		this.bucket = bucket;
		this.contentType = contentType;
	}

	public String getCaminhoS3() {
		return caminhoS3;
	}
	public String getCaminhoLocal() {
		return caminhoLocal;
	}
	public String getBucket() {
		return bucket;
	}
	public String getContentType() {
		return contentType;
	}
}
