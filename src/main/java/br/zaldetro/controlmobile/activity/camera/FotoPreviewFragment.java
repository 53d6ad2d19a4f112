/*
 * Shows the photo just captured into the cache file "foto.tmp" and lets the user tag it before
 * saving or discarding it. Arguments from newInstance are read in onCreate, then onCreateView
 * loads the preview and wires the buttons; a visit with a markup source enables the classification
 * and product pickers. The pickers fill the shared fields lInteger (chosen markup ids) and
 * idProdutoFoto, which SalvarTask reads on a background thread when the photo is confirmed.
 * Confirming stores the image bytes and markups for the visit and then finishes the activity with
 * a result; cancelling either finishes the host or swaps back to the capture fragment.
 */
package br.zaldetro.controlmobile.activity.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.activity.CameraVisionActivity;
import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.dao.VisitaMarcacaoDAO;
import br.zaldetro.controlmobile.dao.VisitaProdutoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.MarcacaoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaProdutoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FotoPreviewFragment extends Fragment {

    public final String TAG = getClass().getName();

    private Context context;
    private UsuarioVO usuario;
    private VisitaVO visita;
    private int rotation;

    /**
     * Ids of the markups ticked in the classification dialog; they are passed as the varargs of
     * SalvarTask, and an empty list means no markup rows are written.
     */
    private List<Integer> lInteger = new ArrayList<>();
    /**
     * Product chosen for the photo, where 0 means none; "Limpar" resets it to 0 and it is passed
     * as is to cadastrarVisitaFotoLocal.
     */
    private Integer idProdutoFoto = 0;

    private ImageView btnCancelar;
    private ImageView btnClassificacao;
    private ImageView btnProduto;
    private ImageView btnConfirmar;

    private TextView txtClassificacoes;
    private TextView txtProdutoAssociado;

    private ImageView imagemPreview;

    private AlertDialog dialog;

    private List<MarcacaoVO> lMarcacao = new ArrayList<>();
    private List<VisitaProdutoVO> lProduto = new ArrayList<>();

    private boolean substituirUltimaFoto;
    /**
     * Together with descartando, guards against double taps: neither flag is reset anywhere here,
     * so once either button acts, both buttons ignore further clicks for this fragment instance.
     */
    private boolean confirmando = false;
    private boolean descartando = false;

    /**
     * Packs everything into the argument Bundle, so onCreate can read it back; the VO types must
     * be Serializable for putSerializable.
     */
    public static FotoPreviewFragment newInstance(UsuarioVO usuario, VisitaVO visita, int rotation, boolean substituirUltimaFoto) {
        FotoPreviewFragment fragment = new FotoPreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("usuario", usuario);
        args.putSerializable("visita", visita);
        args.putInt("rotation", rotation);
        args.putBoolean("substituirUltimaFoto", substituirUltimaFoto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the DAOs and the save task use it after onCreate, including from
        // the background thread.
        context = this.getActivity();
        if (getArguments() != null) {
            visita = (VisitaVO) getArguments().get("visita");
            usuario = (UsuarioVO) getArguments().get("usuario");
            rotation = getArguments().getInt("rotation");
            substituirUltimaFoto = getArguments().getBoolean("substituirUltimaFoto");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_foto_preview, container, false);
        bindViews(v);
        bindAction();
        return v;
    }

    private void bindViews(View v) {

        imagemPreview = (ImageView) v.findViewById(R.id.foto_preview_preview_foto_tirada);
        btnCancelar = (ImageView) v.findViewById(R.id.foto_preview_btn_voltar);
        btnClassificacao = (ImageView) v.findViewById(R.id.foto_preview_btn_classificacao);
        btnProduto = (ImageView) v.findViewById(R.id.foto_preview_btn_produto);
        btnConfirmar = (ImageView) v.findViewById(R.id.foto_preview_btn_confirmar_foto);

        txtClassificacoes = (TextView) v.findViewById(R.id.foto_preview_txt_classificacao);
        txtProdutoAssociado = (TextView) v.findViewById(R.id.foto_preview_txt_produto);

        // The capture step writes the photo to this fixed cache path, and SalvarTask decodes the
        // same file, so both sides must agree on the name.
        File arquivo = new File(getActivity().getCacheDir(), "foto.tmp");

        if (arquivo.exists()) {

            String uripath = Uri.fromFile(arquivo).getPath();

            // Disk and memory caching are turned off because every capture reuses the same path,
            // and a cached entry for that path could show an earlier photo.
            RequestManager requestManager = Glide.with(getActivity());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);
            RequestBuilder<Drawable> requestBuilder = requestManager.load(uripath);
            requestBuilder.apply(requestOptions);
            requestBuilder.submit(imagemPreview.getWidth(), imagemPreview.getHeight());
            requestBuilder.centerCrop();
            requestBuilder.into(imagemPreview);

            imagemPreview.setVisibility(View.VISIBLE);

        } else {
            // Without the captured file there is nothing to preview or save, so the user is warned
            // and the whole activity is closed.
            GlobalUtil.alerta(getActivity(), getActivity(), false, "Imagem da foto não foi encontrada");
            getActivity().finish();
        }
    }

    private void bindAction() {

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm flag is set before the task starts, so a second tap while the save
                // is running cannot launch another SalvarTask.
                if (!confirmando && !descartando) {
                    confirmando = true;
                    descartando = false;
                    new SalvarTask().execute(lInteger.toArray(new Integer[0]));
                }
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirmando && !descartando) {
                    confirmando = false;
                    descartando = true;
                    Activity currentActivity = getActivity();
                    // When hosted by CameraVisionActivity the preview simply closes; in any other
                    // host the capture fragment is put back in the same container, keeping user,
                    // visit and the replace flag, so the user can shoot again.
                    if (currentActivity instanceof CameraVisionActivity) {
                        currentActivity.finish();
                    } else {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, Camera2BasicFragment.newInstance(usuario, visita, substituirUltimaFoto), Camera2BasicFragment.TAG)
                                .commit();
                    }
                }
            }
        });

        //Carregar marcacao e produto
        if (visita != null) {

            MarcacaoDAO marcacaoDAO = new MarcacaoDAO(context);
            String marcacoes = "";

            // The markup source depends on the visit: "PMT" takes the user's markups and "PDV"
            // takes those of the visit's point of sale; any other value, or null, leaves the empty
            // string for consultarMarcacao.
            if (visita.getMarcacao() != null) {
                if (visita.getMarcacao().equals("PMT")) {
                    marcacoes = usuario.getMarcacoes();
                } else if (visita.getMarcacao().equals("PDV")) {
                    marcacoes = new PdvDAO(context).buscaPorIdRemoto(visita.getIdPdv()).getMarcacoes();
                }
            }

            // The classification button gets a listener only when markups exist, so with an empty
            // list tapping it does nothing.
            lMarcacao = marcacaoDAO.consultarMarcacao(marcacoes);
            if (lMarcacao.size() > 0) {
                btnClassificacao.setOnClickListener(new ClassificacaoClick());
            }

            // With no products for the visit the product button is removed from the layout (GONE);
            // otherwise it opens the product picker.
            VisitaProdutoDAO visitaProdutoDAO = new VisitaProdutoDAO(context);
            lProduto = visitaProdutoDAO.buscaProdutosVisita(visita.getIdVisitaRemoto());
            if (lProduto.size() == 0) {
                btnProduto.setVisibility(View.GONE);
            } else {
                btnProduto.setOnClickListener(new ProdutosClick());
            }

        } else {
            // Without a visit nothing can be associated, so the pickers and their labels are
            // hidden but keep their space (INVISIBLE).
            btnProduto.setVisibility(View.INVISIBLE);
            btnClassificacao.setVisibility(View.INVISIBLE);

            txtClassificacoes.setVisibility(View.INVISIBLE);
            txtProdutoAssociado.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks the largest power of two that keeps both decoded sides at least the requested size.
     * Example: 3000x4000 with a request of 750x1000 gives halves 1500 and 2000; at 1 both fit so
     * it becomes 2, at 2 both still fit (750, 1000) so it becomes 4, at 4 the height 500 is below
     * 1000, so 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept; for example 400x200 to 200x100
     * gives factors 0.5 and 0.5, while 400x200 to 200x200 stretches the height by 1.0 and shrinks
     * the width by 0.5.
     */
    private static Bitmap scaleBitmap(Bitmap bm, float novaLargura, float novaAltura) {

        if (bm == null) {
            return null;
        }

        int largura = bm.getWidth();
        int altura = bm.getHeight();

        Matrix m = new Matrix();
        m.postScale(novaLargura / largura, novaAltura / altura);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
    }

    /**
     * The options have inJustDecodeBounds set and the sample size is computed from them before
     * decodeFile runs, so the result depends on how BitmapFactory treats those options.
     */
    private static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Decodes and stores the photo off the UI thread, then reports the outcome to the activity; it
     * reads visita, usuario, substituirUltimaFoto and idProdutoFoto from the fragment, and the
     * markup ids arrive as its parameters.
     */
    private class SalvarTask extends AsyncTask<Integer, Void, Void> {

        private ProgressDialog pb;
        private boolean falhou;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog exists only below Lollipop, and onPostExecute checks the same
            // condition before dismissing it, so pb is never touched when it was not created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                pb = new ProgressDialog(context);
                pb.setTitle("A foto esta sendo armazenada aguarde...");
                pb.setIndeterminate(true);
                pb.show();
            }
        }

        @Override
        protected Void doInBackground(Integer... integers) {

            Bitmap aux;
            // The rotation field is overwritten here, so the value stored with the photo is 0
            // whatever rotation the fragment was created with.
            rotation = 0;

            byte[] dadosImagem = null;

            try {
                // A decode or conversion exception is only logged; dadosImagem then stays null and
                // the save is reported as failed.
                aux = BitmapFactory.decodeFile(new File(context.getCacheDir(), "foto.tmp").getPath());
                dadosImagem = GlobalUtil.getBytesFromBitmap(aux);
            } catch (Exception e) {
                Log.e(getTag(), e.getMessage());
                e.printStackTrace();
            }
            // Failure is judged only by the image bytes, so a missing visit still counts as
            // success even though nothing is stored below.
            falhou = dadosImagem == null || dadosImagem.length == 0;

            if (visita != null && dadosImagem != null && dadosImagem.length > 0) {

                VisitaFotoDAO visitaFotoDAO = new VisitaFotoDAO(context, visita);

                // A positive id means the photo row was written locally; the replace flag and the
                // chosen product go along with the bytes.
                Integer idVisitaFotoLocal = visitaFotoDAO.cadastrarVisitaFotoLocal(dadosImagem, rotation, substituirUltimaFoto, idProdutoFoto);

                if (idVisitaFotoLocal > 0) {

                    try {

                        VisitaFotoVO visitaFoto = visitaFotoDAO.buscaPorId(idVisitaFotoLocal);
                        // Markup rows are linked to the stored photo record, so they are written
                        // only after it is reloaded and only when at least one id was ticked.
                        if (integers != null && integers.length > 0) {
                            VisitaMarcacaoDAO visitaMarcacaoDAO = new VisitaMarcacaoDAO(context, usuario);
                            if (!visitaMarcacaoDAO.cadastrarVisitaMarcacaoLocal(integers, visitaFoto, substituirUltimaFoto)) {
                                Log.e(getTag(), "NAO FOI POSSIVEL SALVAR AS MARCACOES");
                            }
                        }

                    } catch (Exception e) {
                        Log.e(getTag(), "NAO FOI POSSIVEL SALVAR AS MARCACOES " + e.getMessage());
                    }
                } else {
                    Log.e(getTag(), "NAO FOI POSSIVEL SALVAR AS MARCACOES");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                pb.dismiss();
            }
            // The activity may already be gone when the task ends. Otherwise it finishes with
            // result code 816, or RESULT_CANCELED when the captured file could not be converted.
            if (getActivity() != null) {
                getActivity().setResult(falhou ? Activity.RESULT_CANCELED : Camera2Activity.RESULT_FOTO);
                getActivity().finish();
            }
        }
    }

    /**
     * Reloads the visit's products on every tap, so the list reflects the database at that moment,
     * then offers a single-choice list whose selection is applied at once.
     */
    private class ProdutosClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            VisitaProdutoDAO visitaProdutoDAO = new VisitaProdutoDAO(context);

            final Activity currentActivity = getActivity();

            if (visita != null) {
                lProduto = visitaProdutoDAO.buscaProdutosVisita(visita.getIdVisitaRemoto());
                if (lProduto.size() == 0) {
                    btnProduto.setVisibility(View.GONE);
                }
            } else {
                btnProduto.setVisibility(View.GONE);
            }
            // The dialog items are built in the same order as lProduto, so the index passed as
            // which maps straight back to that list.
            CharSequence[] cs = new CharSequence[lProduto.size()];

            for (int i = 0, size = lProduto.size(); i < size; i++) {
                cs[i] = lProduto.get(i).getNome();
            }

            dialog = new AlertDialog.Builder(currentActivity)
                    .setTitle("Selecione o produto")
                    .setCancelable(false)
                    .setSingleChoiceItems(cs, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice takes effect immediately; "Associar" only closes the
                            // dialog, and "Limpar" is the way to undo it.
                            idProdutoFoto = lProduto.get(which).getIdProduto();
                            txtProdutoAssociado.setText(lProduto.get(which).getNome());
                        }
                    }).setPositiveButton("Associar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("Limpar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            idProdutoFoto = 0;
                            txtProdutoAssociado.setText("");
                            dialog.dismiss();
                        }
                    }).create();

            // If the list was emptied between building and showing, the dialog closes itself,
            // since a picker with no items has nothing to offer.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (lProduto == null || lProduto.size() == 0) {
                        dialog.dismiss();
                    }
                }
            });

            if (lProduto.size() > 0) {
                dialog.show();
            }
        }
    }

    /**
     * Opens a multi-choice dialog of markups that updates lInteger on each tick and can be rolled
     * back with "Cancelar".
     */
    private class ClassificacaoClick implements View.OnClickListener {

        private Context context;
        private CharSequence[] cs = new CharSequence[0];

        @Override
        public void onClick(View v) {

            // This inner field shadows the fragment's context, and the dialog below is built with
            // the activity taken here at click time.
            context = getActivity();

            if (visita != null && visita.getMarcacao() != null) {
                if (visita.getMarcacao().equals("PMT")) {
                    usuario.getMarcacoes();
                } else if (visita.getMarcacao().equals("PDV")) {
                    new PdvDAO(context).buscaPorIdRemoto(visita.getIdPdv()).getMarcacoes();
                }
            } else {
                // Without a visit or a markup source the button is removed, but the dialog below
                // is still built from the already loaded lMarcacao.
                btnClassificacao.setVisibility(View.GONE);
            }

            cs = new CharSequence[lMarcacao.size()];

            for (int i = 0, l = lMarcacao.size(); i < l; i++) {

                cs[i] = lMarcacao.get(i).getNome();

            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Ticks are rebuilt from lInteger, so reopening the dialog shows the markups
                    // chosen earlier; the index i of cs matches lMarcacao.
                    final boolean[] marcados = new boolean[cs.length];
                    for (int i = 0; i < cs.length; i++) {
                        marcados[i] = lInteger.contains(lMarcacao.get(i).getIdMarcacao());
                    }
                    // Snapshot of the ids before this dialog, restored by "Cancelar" so edits made
                    // in the dialog are undone.
                    final List<Integer> anteriores = new ArrayList<>(lInteger);

                    dialog = new AlertDialog.Builder(context)
                            .setTitle("Selecione")
                            .setCancelable(false)
                            .setMultiChoiceItems(cs, marcados, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which, boolean selecionado) {

                                    //Atualiza a lista de marcacoes selecionadas
                                    if (lMarcacao != null && lMarcacao.size() >= which) {
                                        int id = lMarcacao.get(which).getIdMarcacao();
                                        if (selecionado) {
                                            lInteger.add(id);
                                        } else if (lInteger.contains(id)) {
                                            // indexOf is used so the int overload of remove drops
                                            // that position; passing id straight to remove(int)
                                            // would treat the id as an index.
                                            lInteger.remove(lInteger.indexOf(id));
                                        }
                                    }
                                }
                            })
                            .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    // Counts the positions still checked in the list view, which
                                    // are the ticks made while this dialog was open, and then
                                    // clears them so the view starts empty next time.
                                    SparseBooleanArray checked = dialog.getListView().getCheckedItemPositions();
                                    List<Integer> idSelecionados = new ArrayList<Integer>();

                                    for (int i = 0, len = checked.size(); i < len; i++) {
                                        if (checked.valueAt(i)) {
                                            int posicao = checked.keyAt(i);
                                            idSelecionados.add(lMarcacao.get(posicao).getIdMarcacao());
                                        }
                                    }

                                    dialog.getListView().clearChoices();

                                    // The label changes only when at least one markup is checked,
                                    // or when there are no markups at all; with none checked the
                                    // old label stays.
                                    if (lMarcacao.size() == 0 || (lMarcacao.size() > 0 && idSelecionados.size() > 0)) {
                                        if (idSelecionados.size() == 1) {
                                            txtClassificacoes.setText("01 classificação");
                                        } else {
                                            // Zero-pads the count to two digits, so 3 checked
                                            // items read "03 classificações" and 12 read "12
                                            // classificações".
                                            txtClassificacoes.setText(String.format("%02d", idSelecionados.size()) + " classificações");
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Replaces the whole list rather than removing items, so ids
                                    // added and removed during the dialog both return to their
                                    // state before it opened.
                                    lInteger.clear();
                                    lInteger.addAll(anteriores);
                                    dialog.dismiss();
                                }
                            }).create();

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (lMarcacao == null || lMarcacao.size() == 0) {
                                new ArrayList<MarcacaoVO>();
                                dialog.dismiss();
                            }
                        }
                    });

                    // The dialog is shown only when markups exist; the on-show check above covers
                    // a list that became empty in between.
                    if (lMarcacao.size() > 0) {
                        dialog.show();
                    }
                }
            });
        }
    }
}
