/*
 * Holds a school's layout response as a tree of plain mutable holders. The outer object carries an
 * Info and an InfoReturn, and Info in turn carries a Colors set, a UrlInfo and a few scalar
 * values. No setter here checks or copies what it receives, so null, empty or any other value is
 * stored and handed back unchanged. The one computed value is UrlInfo.getSophiaURL, which rebuilds
 * addressSophia with portSophia spliced in after the host. All four nested types are inner, not
 * static, classes, so Java needs an enclosing SchoolLayoutInfo instance to construct any of them.
 */
package com.solranor.sophia.beans;

/**
 * Both fields start out null until setInfo and setInfoReturn are called, so a caller must check
 * each one before walking into Info or InfoReturn.
 */
public class SchoolLayoutInfo {

    /**
     * Groups the per-school layout data. colors and url are object references that stay null until
     * set, while genericSchool and schoolType default to 0, so an unset int cannot be told apart
     * from an explicit 0.
     */
    public class Info {
        private Colors colors;
        private int genericSchool;
        private String lastUpdateImage;
        private int schoolType;
        /**
         * getSophiaURL on this object reads its addressSophia, so both this reference and that
         * address must be set before the URL is built.
         */
        private UrlInfo url;
        private String urlDownloadCustom;
        private String zipFile;

        public Colors getColors() {
            return colors;
        }

        public int getGenericSchool() {
            return genericSchool;
        }

        public String getLastUpdateImage() {
            return lastUpdateImage;
        }

        public int getSchoolType() {
            return schoolType;
        }

        /**
         * Returns the live UrlInfo, so a chained getUrl().getSophiaURL() throws
         * NullPointerException when url or its addressSophia was never set.
         */
        public UrlInfo getUrl() {
            return url;
        }

        public String getUrlDownloadCustom() {
            return urlDownloadCustom;
        }

        public String getZipFile() {
            return zipFile;
        }

        public void setColors(Colors colors) {
            this.colors = colors;
        }

        public void setGenericSchool(int genericSchool) {
            this.genericSchool = genericSchool;
        }

        public void setLastUpdateImage(String lastUpdateImage) {
            this.lastUpdateImage = lastUpdateImage;
        }

        public void setUrl(UrlInfo url) {
            this.url = url;
        }

        public void setUrlDownloadCustom(String urlDownloadCustom) {
            this.urlDownloadCustom = urlDownloadCustom;
        }

        public void setZipFile(String zipFile) {
            this.zipFile = zipFile;
        }

    }

    /**
     * Carries a numeric code and its text alongside Info. returnID reads 0 until set, the same as
     * an explicit 0, and returnDescr reads null.
     */
    public class InfoReturn {
        private String returnDescr;
        private int returnID;

        public String getReturnDescr() {
            return returnDescr;
        }

        public int getReturnID() {
            return returnID;
        }

        public void setReturnDescr(String returnDescr) {
            this.returnDescr = returnDescr;
        }

        public void setReturnID(int returnID) {
            this.returnID = returnID;
        }
    }

    /**
     * A flat set of String entries, one per field, each passed through unchanged. Nothing parses
     * or validates their format, so a getter returns whatever text was stored, and an unset entry
     * reads as null.
     */
    public class Colors {
        private String BoletimCorFundoCell;
        private String CorAgendaFundoDataVazio;
        private String CorArquivoTexto;
        private String CorArquivoTitulo;
        private String CorArquivos;
        private String CorArquivosFontePicker;
        private String CorArquivosFundoCalendario;
        private String CorArquivosFundoPicker;
        private String CorAvisos;
        private String CorAvisosTexto;
        private String CorAvisosTitulo;
        private String CorBoletim;
        private String CorBoletimTexto;
        private String CorBoletimTextoTitulo;
        private String CorBoletimTextoTopo;
        private String CorBoletimTopo;
        private String CorCalendario;
        private String CorCalendarioTextoEvento;
        private String CorDivisorias;
        private String CorEscolherAluno;
        private String CorEspacoBarraPesquisa;
        private String CorEspacoSuperiorXLarge;
        private String CorEventos;
        private String CorEventosSectionPadrao;
        private String CorEventosTexto;
        private String CorEventosTextoSectionPadrao;
        private String CorEventosTextoTitulo;
        private String CorFSF;
        private String CorFichaFinanceira;
        private String CorFichaFinanceiraTexto;
        private String CorFichaFinanceiraTitulo;
        private String CorFundoCalendario;
        private String CorFundoConteudo;
        private String CorFundoDiaSelecionado;
        private String CorFundoFSF;
        private String CorFundoLogin;
        private String CorFundoMenu;
        private String CorFundoPesquisa;
        private String CorFundoSophia;
        private String CorLoginCaixaTexto;
        private String CorLoginTexto;
        private String CorLogoff;
        private String CorNavigationBar;
        private String CorNotas;
        private String CorNotasTexto;
        private String CorNotasTitulo;
        private String CorOcorrencias;
        private String CorOcorrenciasTexto;
        private String CorOcorrenciasTextoTitulo;
        private String CorOcorrenciasTextoTopoCelula;
        private String CorOcorrenciasTopo;
        private String CorSobre;
        private String CorTextoAgendaDiaComEvento;
        private String CorTextoAgendaDiaNormal;
        private String CorTextoAgendaForaMes;
        private String CorTextoAgendaTopoDiaSemana;
        private String CorTextoAgendaTopoMes;
        private String CorTextoDetalheDisciplina;
        private String CorTextoFSF;
        private String CorTextoMenu;
        private String CorTextoMenuNomeAluno;
        private String CorTextoPesquisa;
        private String CorTextoSophia;
        private String CorTextoTituloDetalheDisciplina;
        private String CorTopBar;
        private String CorTopoDetalheDisciplina;
        private String chatsupportColor;
        private String chatsupportText;

        public String getBoletimCorFundoCell() {
            return BoletimCorFundoCell;
        }

        public String getCorAgendaFundoDataVazio() {
            return CorAgendaFundoDataVazio;
        }

        public String getCorArquivoTexto() {
            return CorArquivoTexto;
        }

        public String getCorArquivoTitulo() {
            return CorArquivoTitulo;
        }

        public String getCorArquivos() {
            return CorArquivos;
        }

        public String getCorArquivosFontePicker() {
            return CorArquivosFontePicker;
        }

        public String getCorArquivosFundoCalendario() {
            return CorArquivosFundoCalendario;
        }

        public String getCorArquivosFundoPicker() {
            return CorArquivosFundoPicker;
        }

        public String getCorAvisos() {
            return CorAvisos;
        }

        public String getCorAvisosTexto() {
            return CorAvisosTexto;
        }

        public String getCorAvisosTitulo() {
            return CorAvisosTitulo;
        }

        public String getCorBoletim() {
            return CorBoletim;
        }

        public String getCorBoletimTexto() {
            return CorBoletimTexto;
        }

        public String getCorBoletimTextoTitulo() {
            return CorBoletimTextoTitulo;
        }

        public String getCorBoletimTextoTopo() {
            return CorBoletimTextoTopo;
        }

        public String getCorBoletimTopo() {
            return CorBoletimTopo;
        }

        public String getCorCalendario() {
            return CorCalendario;
        }

        public String getCorCalendarioTextoEvento() {
            return CorCalendarioTextoEvento;
        }

        public String getCorDivisorias() {
            return CorDivisorias;
        }

        public String getCorEscolherAluno() {
            return CorEscolherAluno;
        }

        public String getCorEspacoBarraPesquisa() {
            return CorEspacoBarraPesquisa;
        }

        public String getCorEspacoSuperiorXLarge() {
            return CorEspacoSuperiorXLarge;
        }

        public String getCorEventos() {
            return CorEventos;
        }

        public String getCorEventosSectionPadrao() {
            return CorEventosSectionPadrao;
        }

        public String getCorEventosTexto() {
            return CorEventosTexto;
        }

        public String getCorEventosTextoSectionPadrao() {
            return CorEventosTextoSectionPadrao;
        }

        public String getCorEventosTextoTitulo() {
            return CorEventosTextoTitulo;
        }

        public String getCorFSF() {
            return CorFSF;
        }

        public String getCorFichaFinanceira() {
            return CorFichaFinanceira;
        }

        public String getCorFichaFinanceiraTexto() {
            return CorFichaFinanceiraTexto;
        }

        public String getCorFichaFinanceiraTitulo() {
            return CorFichaFinanceiraTitulo;
        }

        public String getCorFundoCalendario() {
            return CorFundoCalendario;
        }

        public String getCorFundoConteudo() {
            return CorFundoConteudo;
        }

        public String getCorFundoDiaSelecionado() {
            return CorFundoDiaSelecionado;
        }

        public String getCorFundoFSF() {
            return CorFundoFSF;
        }

        public String getCorFundoLogin() {
            return CorFundoLogin;
        }

        public String getCorFundoMenu() {
            return CorFundoMenu;
        }

        public String getCorFundoPesquisa() {
            return CorFundoPesquisa;
        }

        public String getCorFundoSophia() {
            return CorFundoSophia;
        }

        public String getCorLoginCaixaTexto() {
            return CorLoginCaixaTexto;
        }

        public String getCorLoginTexto() {
            return CorLoginTexto;
        }

        public String getCorLogoff() {
            return CorLogoff;
        }

        public String getCorNavigationBar() {
            return CorNavigationBar;
        }

        public String getCorNotas() {
            return CorNotas;
        }

        public String getCorNotasTexto() {
            return CorNotasTexto;
        }

        public String getCorNotasTitulo() {
            return CorNotasTitulo;
        }

        public String getCorOcorrencias() {
            return CorOcorrencias;
        }

        public String getCorOcorrenciasTexto() {
            return CorOcorrenciasTexto;
        }

        public String getCorOcorrenciasTextoTitulo() {
            return CorOcorrenciasTextoTitulo;
        }

        public String getCorOcorrenciasTextoTopoCelula() {
            return CorOcorrenciasTextoTopoCelula;
        }

        public String getCorOcorrenciasTopo() {
            return CorOcorrenciasTopo;
        }

        public String getCorSobre() {
            return CorSobre;
        }

        public String getCorTextoAgendaDiaComEvento() {
            return CorTextoAgendaDiaComEvento;
        }

        public String getCorTextoAgendaDiaNormal() {
            return CorTextoAgendaDiaNormal;
        }

        public String getCorTextoAgendaForaMes() {
            return CorTextoAgendaForaMes;
        }

        public String getCorTextoAgendaTopoDiaSemana() {
            return CorTextoAgendaTopoDiaSemana;
        }

        public String getCorTextoAgendaTopoMes() {
            return CorTextoAgendaTopoMes;
        }

        public String getCorTextoDetalheDisciplina() {
            return CorTextoDetalheDisciplina;
        }

        public String getCorTextoFSF() {
            return CorTextoFSF;
        }

        public String getCorTextoMenu() {
            return CorTextoMenu;
        }

        public String getCorTextoMenuNomeAluno() {
            return CorTextoMenuNomeAluno;
        }

        public String getCorTextoPesquisa() {
            return CorTextoPesquisa;
        }

        public String getCorTextoSophia() {
            return CorTextoSophia;
        }

        public String getCorTextoTituloDetalheDisciplina() {
            return CorTextoTituloDetalheDisciplina;
        }

        public String getCorTopBar() {
            return CorTopBar;
        }

        public String getCorTopoDetalheDisciplina() {
            return CorTopoDetalheDisciplina;
        }

        public String getchatsupportColor() {
            return chatsupportColor;
        }

        public String getchatsupportText() {
            return chatsupportText;
        }

        /**
         * Parameter names differ from the field names only by a lowercase first letter, which is
         * why the plain assignment without "this." reaches the field. Renaming a parameter to
         * match its field exactly would make it assign to itself and leave the field unset, and
         * the same holds for every Cor-prefixed setter below.
         */
        public void setBoletimCorFundoCell(String boletimCorFundoCell) {
            BoletimCorFundoCell = boletimCorFundoCell;
        }

        public void setCorAgendaFundoDataVazio(String corAgendaFundoDataVazio) {
            CorAgendaFundoDataVazio = corAgendaFundoDataVazio;
        }

        public void setCorArquivoTexto(String corArquivoTexto) {
            CorArquivoTexto = corArquivoTexto;
        }

        public void setCorArquivoTitulo(String corArquivoTitulo) {
            CorArquivoTitulo = corArquivoTitulo;
        }

        public void setCorArquivos(String corArquivos) {
            CorArquivos = corArquivos;
        }

        public void setCorArquivosFontePicker(String corArquivosFontePicker) {
            CorArquivosFontePicker = corArquivosFontePicker;
        }

        public void setCorArquivosFundoCalendario(String corArquivosFundoCalendario) {
            CorArquivosFundoCalendario = corArquivosFundoCalendario;
        }

        public void setCorArquivosFundoPicker(String corArquivosFundoPicker) {
            CorArquivosFundoPicker = corArquivosFundoPicker;
        }

        public void setCorAvisos(String corAvisos) {
            CorAvisos = corAvisos;
        }

        public void setCorAvisosTexto(String corAvisosTexto) {
            CorAvisosTexto = corAvisosTexto;
        }

        public void setCorAvisosTitulo(String corAvisosTitulo) {
            CorAvisosTitulo = corAvisosTitulo;
        }

        public void setCorBoletim(String corBoletim) {
            CorBoletim = corBoletim;
        }

        public void setCorBoletimTexto(String corBoletimTexto) {
            CorBoletimTexto = corBoletimTexto;
        }

        public void setCorBoletimTextoTitulo(String corBoletimTextoTitulo) {
            CorBoletimTextoTitulo = corBoletimTextoTitulo;
        }

        public void setCorBoletimTextoTopo(String corBoletimTextoTopo) {
            CorBoletimTextoTopo = corBoletimTextoTopo;
        }

        public void setCorBoletimTopo(String corBoletimTopo) {
            CorBoletimTopo = corBoletimTopo;
        }

        public void setCorCalendario(String corCalendario) {
            CorCalendario = corCalendario;
        }

        public void setCorCalendarioTextoEvento(String corCalendarioTextoEvento) {
            CorCalendarioTextoEvento = corCalendarioTextoEvento;
        }

        public void setCorDivisorias(String corDivisorias) {
            CorDivisorias = corDivisorias;
        }

        public void setCorEscolherAluno(String corEscolherAluno) {
            CorEscolherAluno = corEscolherAluno;
        }

        public void setCorEspacoBarraPesquisa(String corEspacoBarraPesquisa) {
            CorEspacoBarraPesquisa = corEspacoBarraPesquisa;
        }

        public void setCorEspacoSuperiorXLarge(String corEspacoSuperiorXLarge) {
            CorEspacoSuperiorXLarge = corEspacoSuperiorXLarge;
        }

        public void setCorEventos(String corEventos) {
            CorEventos = corEventos;
        }

        public void setCorEventosSectionPadrao(String corEventosSectionPadrao) {
            CorEventosSectionPadrao = corEventosSectionPadrao;
        }

        public void setCorEventosTexto(String corEventosTexto) {
            CorEventosTexto = corEventosTexto;
        }

        public void setCorEventosTextoSectionPadrao(String corEventosTextoSectionPadrao) {
            CorEventosTextoSectionPadrao = corEventosTextoSectionPadrao;
        }

        public void setCorEventosTextoTitulo(String corEventosTextoTitulo) {
            CorEventosTextoTitulo = corEventosTextoTitulo;
        }

        public void setCorFSF(String corFSF) {
            CorFSF = corFSF;
        }

        public void setCorFichaFinanceira(String corFichaFinanceira) {
            CorFichaFinanceira = corFichaFinanceira;
        }

        public void setCorFichaFinanceiraTexto(String corFichaFinanceiraTexto) {
            CorFichaFinanceiraTexto = corFichaFinanceiraTexto;
        }

        public void setCorFichaFinanceiraTitulo(String corFichaFinanceiraTitulo) {
            CorFichaFinanceiraTitulo = corFichaFinanceiraTitulo;
        }

        public void setCorFundoCalendario(String corFundoCalendario) {
            CorFundoCalendario = corFundoCalendario;
        }

        public void setCorFundoConteudo(String corFundoConteudo) {
            CorFundoConteudo = corFundoConteudo;
        }

        public void setCorFundoDiaSelecionado(String corFundoDiaSelecionado) {
            CorFundoDiaSelecionado = corFundoDiaSelecionado;
        }

        public void setCorFundoFSF(String corFundoFSF) {
            CorFundoFSF = corFundoFSF;
        }

        public void setCorFundoMenu(String corFundoMenu) {
            CorFundoMenu = corFundoMenu;
        }

        public void setCorFundoPesquisa(String corFundoPesquisa) {
            CorFundoPesquisa = corFundoPesquisa;
        }

        public void setCorFundoSophia(String corFundoSophia) {
            CorFundoSophia = corFundoSophia;
        }

        public void setCorLoginCaixaTexto(String corLoginCaixaTexto) {
            CorLoginCaixaTexto = corLoginCaixaTexto;
        }

        public void setCorLoginTexto(String corLoginTexto) {
            CorLoginTexto = corLoginTexto;
        }

        public void setCorLogoff(String corLogoff) {
            CorLogoff = corLogoff;
        }

        public void setCorNotas(String corNotas) {
            CorNotas = corNotas;
        }

        public void setCorNotasTexto(String corNotasTexto) {
            CorNotasTexto = corNotasTexto;
        }

        public void setCorNotasTitulo(String corNotasTitulo) {
            CorNotasTitulo = corNotasTitulo;
        }

        public void setCorOcorrencias(String corOcorrencias) {
            CorOcorrencias = corOcorrencias;
        }

        public void setCorOcorrenciasTexto(String corOcorrenciasTexto) {
            CorOcorrenciasTexto = corOcorrenciasTexto;
        }

        public void setCorOcorrenciasTextoTitulo(String corOcorrenciasTextoTitulo) {
            CorOcorrenciasTextoTitulo = corOcorrenciasTextoTitulo;
        }

        public void setCorOcorrenciasTextoTopoCelula(String corOcorrenciasTextoTopoCelula) {
            CorOcorrenciasTextoTopoCelula = corOcorrenciasTextoTopoCelula;
        }

        public void setCorOcorrenciasTopo(String corOcorrenciasTopo) {
            CorOcorrenciasTopo = corOcorrenciasTopo;
        }

        public void setCorSobre(String corSobre) {
            CorSobre = corSobre;
        }

        public void setCorTextoAgendaDiaComEvento(String corTextoAgendaDiaComEvento) {
            CorTextoAgendaDiaComEvento = corTextoAgendaDiaComEvento;
        }

        public void setCorTextoAgendaDiaNormal(String corTextoAgendaDiaNormal) {
            CorTextoAgendaDiaNormal = corTextoAgendaDiaNormal;
        }

        public void setCorTextoAgendaForaMes(String corTextoAgendaForaMes) {
            CorTextoAgendaForaMes = corTextoAgendaForaMes;
        }

        public void setCorTextoAgendaTopoDiaSemana(String corTextoAgendaTopoDiaSemana) {
            CorTextoAgendaTopoDiaSemana = corTextoAgendaTopoDiaSemana;
        }

        public void setCorTextoAgendaTopoMes(String corTextoAgendaTopoMes) {
            CorTextoAgendaTopoMes = corTextoAgendaTopoMes;
        }

        public void setCorTextoDetalheDisciplina(String corTextoDetalheDisciplina) {
            CorTextoDetalheDisciplina = corTextoDetalheDisciplina;
        }

        public void setCorTextoFSF(String corTextoFSF) {
            CorTextoFSF = corTextoFSF;
        }

        public void setCorTextoMenu(String corTextoMenu) {
            CorTextoMenu = corTextoMenu;
        }

        public void setCorTextoMenuNomeAluno(String corTextoMenuNomeAluno) {
            CorTextoMenuNomeAluno = corTextoMenuNomeAluno;
        }

        public void setCorTextoPesquisa(String corTextoPesquisa) {
            CorTextoPesquisa = corTextoPesquisa;
        }

        public void setCorTextoSophia(String corTextoSophia) {
            CorTextoSophia = corTextoSophia;
        }

        public void setCorTextoTituloDetalheDisciplina(String corTextoTituloDetalheDisciplina) {
            CorTextoTituloDetalheDisciplina = corTextoTituloDetalheDisciplina;
        }

        public void setCorTopoDetalheDisciplina(String corTopoDetalheDisciplina) {
            CorTopoDetalheDisciplina = corTopoDetalheDisciplina;
        }
    }

    /**
     * Connection details. hasFSF and schoolCode are ints that read 0 when unset, while portSophia
     * is held as text and spliced verbatim into getSophiaURL, so it is never range-checked as a
     * port number.
     */
    public class UrlInfo {
        private String addressFSF;
        private String addressSophia;
        private int hasFSF;
        private String portSophia;
        private int schoolCode;
        private String serialNumber;

        public String getAddressFSF() {
            return addressFSF;
        }

        public String getAddressSophia() {
            return addressSophia;
        }

        public int getHasFSF() {
            return hasFSF;
        }

        public String getPortSophia() {
            return portSophia;
        }

        public int getSchoolCode() {
            return schoolCode;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        // Inserts the port after the host part of the address (first "/" past the scheme).
        public String getSophiaURL() {
            int hostEnd = addressSophia.indexOf("/", 8);
            String address_http = hostEnd < 0 ? addressSophia : addressSophia.substring(0, hostEnd);
            // The suffix is everything after the host part, including its leading "/", so the
            // original path is kept intact; an address without a path gets "/".
            String address_suffix = hostEnd < 0 ? "/" : addressSophia.substring(hostEnd);
            return address_http + ":" + portSophia + address_suffix;
        }

        public void setAddressFSF(String addressFSF) {
            this.addressFSF = addressFSF;
        }

        public void setAddressSophia(String addressSophia) {
            this.addressSophia = addressSophia;
        }

        public void setHasFSF(int hasFSF) {
            this.hasFSF = hasFSF;
        }

        public void setPortSophia(String portSophia) {
            // Kept as text, so leading zeros or non-digit characters survive into getSophiaURL
            // unchanged.
            this.portSophia = portSophia;
        }

        public void setSchoolCode(int schoolCode) {
            this.schoolCode = schoolCode;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

    }

    /**
     * Both start null. The getters hand back the same references that were set, so changes made
     * through a returned Info or InfoReturn show up in this object.
     */
    private Info info;
    private InfoReturn infoReturn;

    public Info getInfo() {
        return info;
    }

    public InfoReturn getInfoReturn() {
        return infoReturn;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public void setInfoReturn(InfoReturn infoReturn) {
        this.infoReturn = infoReturn;
    }
}
