/*
 * Shows the fields of a scanned delivery-manifest code in a dialog and lets the user confirm or
 * cancel. The constructor keeps the raw pipe-separated text and an empty document. onCreate then
 * looks up the views, binds the buttons and calls bindView. bindView splits the text into 13
 * fields, formats them into the views and passes the same array to preencheDoc, which copies them
 * into the document. After the dialog closes, the caller reads confirmado and getDoc.
 */
package br.zaldetro.controlmobile.entrega.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.vo.CargaClienteVO;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CargaDocumentoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ConfirmarQRRomaneio extends Dialog {
    private final String TAG = "Control Mobile[Confirmar Romaneio Dialog]";
    private final CargaDocumentoVO doc;
    private final Context context;
    private final UsuarioVO usuario;
    private final String dados;
    private Button btnConfirmar;
    private Button btnCancelar;
    private List<TextView> txtInformacoes;
    /**
     * Set to true only by the confirm button, just before dismiss. Cancel, back or touching
     * outside leaves it false, so callers should read it once the dialog has closed.
     */
    public boolean confirmado;

    public ConfirmarQRRomaneio(Context context, UsuarioVO usuario, String dados) {
        super(context);
        // The document stays blank until onCreate runs bindView, which calls preencheDoc, so
        // getDoc before the dialog is shown returns empty fields.
        doc = new CargaDocumentoVO();

        this.context = context;
        this.usuario = usuario;
        this.dados = dados;
        confirmado = false;

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirmar_qr_romaneio);
        setTitle("Confirmar Código");


        // bindView has to run before bindActions, because the listeners are attached to the
        // buttons that bindView looks up.
        bindView();
        bindActions();
        Log.i(TAG, "Dialog carregado");
    }

    private void bindActions() {
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(context, "ir para tela de entrega!", Toast.LENGTH_SHORT).show();
                confirmado = true;
                dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindView() {
        // Index of the date field in the split data, matching the fourth position in the layout of
        // fields listed in preencheDoc.
        final int DATA = 3;
        btnConfirmar = (Button) findViewById(R.id.qr_romaneio_confirmar);
        btnCancelar = (Button) findViewById(R.id.qr_romaneio_cancelar);
        txtInformacoes = new ArrayList<>();
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_nro));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_sigla_filial));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_nro_documento));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_data_entrega));
        // Detached placeholder views at indexes 4, 7 and 11 keep list positions equal to field
        // indexes. Field 4 (volume count) is never shown, and fields 7 and 11 are merged into the
        // view just before them.
        txtInformacoes.add(new TextView(context));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_nome_cliente));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_endereco));
        txtInformacoes.add(new TextView(context));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_complemento));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_bairro));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_cidade_uf));
        txtInformacoes.add(new TextView(context));
        txtInformacoes.add((TextView) findViewById(R.id.qr_romaneio_cep));


        // The pipe is escaped because "|" alone is regex alternation. split drops trailing empty
        // fields, so missing fields up to 13 are filled with empty text.
        String[] split = dados.split("\\|");
        if (split.length < 13) {
            int recebidos = split.length;
            // For example, 10 received fields are copied into a 13-slot array, and slots 10 to 12,
            // which copyOf leaves null, are set to "".
            split = Arrays.copyOf(split, 13);
            Arrays.fill(split, recebidos, 13, "");
        }


        for (int a = 0; a < split.length; a++) {
            // Number and state have no view of their own. When the loop reaches them, they are
            // joined with the value already shown at the previous index, which overwrites that
            // view's text.
            if (a == 7 || a == 11) {
                String concatenador;
                if (a == 11) concatenador = "-";
                else concatenador = ", ";

                // For example, street "Rua A" with number "10" becomes "Rua A, 10", and a city
                // with its state becomes "Cidade-UF".
                txtInformacoes.get(a - 1).setText(split[a - 1] + concatenador + split[a]);
            } else if (a == DATA) {
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy");
                Date inData;
                String outData;

                try {
                    // Reformats from yyyy-MM-dd to dd/MM/yyyy. If the text does not match, the
                    // catch below shows it unchanged.
                    inData = in.parse(split[a]);
                    outData = out.format(inData);
                    txtInformacoes.get(a).setText(outData);
                } catch (ParseException e) {
                    txtInformacoes.get(a).setText(split[a]);
                    e.printStackTrace();
                }

            } else {
                txtInformacoes.get(a).setText(split[a]);
            }

            // INVISIBLE hides an empty value but keeps its space, so the layout does not shift.
            // For the merged indexes this check applies to the detached placeholder.
            if (txtInformacoes.get(a).getText().toString().isEmpty()) {
                txtInformacoes.get(a).setVisibility(View.INVISIBLE);
            }


        }
        // Receives the padded array, so every index from 0 to 12 is a non-null string.
        preencheDoc(split);

    }

    private void preencheDoc(String[] split) {
        //  carDoc.codigoInternoCarga|scCliFilDestino|carDoc.nroDocumento|carDoc.dataDocumento|carDoc.qtdVolumes|cli.nomeCliente
        // |cli.endereco|cli.enderecoNro|cli.enderecoComplemento|cli.bairro|cli.cidade|cli.estado|cli.cep

        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd");
        // If the date fails to parse, the document keeps the current time as its date.
        Date data = new Date();
        try {
            data = in.parse(split[3]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        doc.setNroDocumento(split[2]);
        doc.setDataDocumento(data);
        // If field 4 is not an integer, the volume count is left unset.
        try {
            doc.setQtdVolumes(Integer.parseInt(split[4]));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        doc.setCodigoInternoCarga(split[0]);

        CargaClienteVO cli = new CargaClienteVO();
        cli.setNomeCliente(split[5]);
        // Stores street and number as one string, joined the same way as the on-screen address.
        cli.setEndereco(split[6] + ", " + split[7]);
        cli.setEnderecoComplemento(split[8]);
        cli.setBairro(split[9]);
        cli.setCidade(split[10]);
        cli.setUf(split[11]);
        cli.setCep(split[12]);

        doc.setCliente(cli);
        Log.i(TAG, "Carga Documento preenchido");
    }

    /**
     * Returns the same instance each time; it is filled only after the dialog has been created.
     */
    public CargaDocumentoVO getDoc() {
        return doc;
    }
}
