/*
 * Collects the evidence for a delivery: a document number typed by the user, a signature captured
 * in AssinaturaActivity and photos taken in CameraActivity. The factory stores the logged user and
 * container id both as fields and as arguments, and the lifecycle binds views and click handlers
 * once the host activity exists. Each launched activity reports back through onActivityResult,
 * which turns an accepted result into an EntregaFotoVO and appends it to the in-memory fotos list.
 * The user and container id are written to the saved instance state and read back after
 * recreation.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.activity.AssinaturaActivity;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.entrega.vo.UsuarioVO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistrarEntregaFragment extends Fragment{

    public static final String TAG = RegistrarEntregaFragment.class.getName();

    private Context context;
    private UsuarioVO usuarioLogado;
    private Integer containerId;

    private List<EntregaFotoVO> fotos = new ArrayList<>();
    private Handler handler = new Handler();

    private EditText edtNroDocumento;

    private Button btnVoltar;
    private Button btnRegistrar;
    private Button btnAddAssinatura;
    private Button btnAddFoto;
    private ViewPager gallery;
    private Spinner spOcorrencia;
    private ImageButton btnScanner;

    /**
     * Sets the user and container id on the fields directly and also packs them into the arguments
     * bundle under the same keys that onSaveInstanceState and onViewStateRestored use.
     */
    public static RegistrarEntregaFragment newInstance(UsuarioVO usuarioLogado, Integer containerId) {
        Bundle parms = new Bundle();
        parms.putSerializable("usuarioLogado", usuarioLogado);
        parms.putInt("containerId", containerId);

        RegistrarEntregaFragment fragment = new RegistrarEntregaFragment();
        fragment.setUsuario(usuarioLogado);
        fragment.setArguments(parms);
        fragment.setContainerId(containerId);

        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    /**
     * Requests the indeterminate progress indicator on the host, which must be an
     * AppCompatActivity for the cast to succeed. It then keeps the activity as the context later
     * used to find the cache directory for photos.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        ((AppCompatActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(true);

        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registrar_entrega, container, false);
    }

    /**
     * Views are looked up here rather than in onCreateView because bindView reads them through
     * getView(), which is set only after onCreateView returns. bindView must run before
     * bindActions, which dereferences the buttons it assigns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindView();
        bindActions();
    }

    public void bindView() {

        this.edtNroDocumento = (EditText) getView().findViewById(R.id.edt_nro_documento_entrega);
        this.btnScanner = (ImageButton) getView().findViewById(R.id.btn_scanner);

        this.btnAddAssinatura = (Button) getView().findViewById(R.id.btn_add_assinatura);
        this.btnAddFoto = (Button) getView().findViewById(R.id.btn_add_foto);

        this.btnVoltar = (Button) getView().findViewById(R.id.btn_voltar);
        this.btnRegistrar = (Button) getView().findViewById(R.id.btn_registrar);

        this.gallery = (ViewPager) getView().findViewById(R.id.viewpage_ver_fotos);
    }

    /**
     * Only the signature, photo and scanner buttons receive listeners here.
     */
    public void bindActions() {

        btnAddAssinatura.setOnClickListener(new AssinaturaClickListener());
        btnAddFoto.setOnClickListener(new RegistrarFotoClickListener());
        btnScanner.setOnClickListener(new ScannerClickListener());
    }

    /**
     * Starts signature capture only when a document number has been typed. The number is passed as
     * the "documento" extra, and the result comes back with request code 95.
     */
    private class AssinaturaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // An empty field shows a toast and launches nothing; text made only of spaces is not
            // treated as empty.
            if (edtNroDocumento.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Informe o Nro. do documento.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent i = new Intent(getActivity(), AssinaturaActivity.class);
            i.putExtra("documento", edtNroDocumento.getText().toString());
            startActivityForResult(i, 95);

        }
    }

    /**
     * Opens the camera when the CAMERA permission is already held, or when the device is older
     * than API 23, where runtime permissions do not apply.
     */
    private class RegistrarFotoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    CameraActivity.ConfirmationDialog dialog = new CameraActivity.ConfirmationDialog();
                    dialog.show(getActivity().getFragmentManager(), TAG);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            1);
                }

                // Whether the rationale dialog or the permission request was shown, the user is
                // sent back to the home screen and the camera is not opened on this tap, so a
                // second tap is needed after granting.
                GlobalUtil.voltarHome(getFragmentManager(), usuarioLogado, containerId);
                return;
            }

            Intent i = new Intent(getActivity(), CameraActivity.class);
            startActivityForResult(i, CameraActivity.FOTO);
        }
    }

    /**
     * Results are told apart by resultCode, not requestCode: CameraActivity.CAMERA marks a photo
     * and AssinaturaActivity.ASSINATURA_SALVA a saved signature. Any other code, or a missing
     * extras bundle, adds nothing to the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle b = data != null ? data.getExtras() : null;
        EntregaFotoVO foto = null;

        // 22: photo taken by the camera, 95: signature captured
        if (resultCode == CameraActivity.CAMERA) {

            if (b != null) {
                // A photo result is accepted only when it carries "anguloRotacao"; the picture is
                // the file the camera left in the cache directory.
                if (b.containsKey("anguloRotacao")) {
                    foto = new EntregaFotoVO();
                    // The stored path is the cache directory plus TMP_FOTO, so every photo
                    // accepted here points to the same file name.
                    foto.setFoto(context.getCacheDir() + "/" + CameraActivity.TMP_FOTO);
                    foto.setDataHoraFoto(new Date());
                    // "F" marks a camera photo and "A" below marks a signature; both kinds go into
                    // the same list.
                    foto.setTipoFoto("F");
                }
            }
        } else if (resultCode == AssinaturaActivity.ASSINATURA_SALVA) {
            if (b != null && b.containsKey("assinatura")) {
                foto = new EntregaFotoVO();
                // The value of the "assinatura" extra is stored as it arrives, with no check that
                // it is non-null.
                foto.setFoto(b.getString("assinatura"));
                foto.setDataHoraFoto(new Date());
                foto.setTipoFoto("A");
            }
        }

        // fotos lives only in memory and is not written to the saved state, so items collected
        // here are not restored if the fragment is recreated.
        if (foto != null) {
            fotos.add(foto);
        }
    }

    /**
     * Restores the user and container id only when the bundle holds "usuarioLogado", the key that
     * onSaveInstanceState writes.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey("usuarioLogado")) {
            this.usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
            this.containerId = savedInstanceState.getInt("containerId");
        }
    }

    /**
     * Writes the same keys that newInstance places in the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("containerId", this.containerId);
        outState.putSerializable("usuarioLogado", usuarioLogado);

        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs a message; no scan is started.
     */
    private class ScannerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.i(TAG,"Entrega fragment");
        }
    }

}
