/*
 * Models a nested reply as an outer bean holding a Retorno, which holds an InfoRetorno and an
 * Informacao, which in turn holds an Escola; each level is a plain get/set holder. The nested
 * types are non-static inner classes, so building one in code needs an existing DadosSophiaPadrao,
 * as in outer.new Retorno(). Nothing links the levels automatically: each reference stays null
 * until its setter runs, so reading getRetorno().getInformacao().getEscola() must check every step
 * for null.
 */
package com.solranor.sophia.beans;

public class DadosSophiaPadrao {
    private Retorno retorno;

    public DadosSophiaPadrao() {
    }

    public Retorno getRetorno() {
        return retorno;
    }

    public void setRetorno(Retorno retorno) {
        this.retorno = retorno;
    }

    public class Retorno {
        /**
         * The two parts are independent; either may be set without the other.
         */
        private InfoRetorno infoRetorno;
        private Informacao informacao;

        public Retorno() {
        }

        public InfoRetorno getInfoRetorno() {
            return infoRetorno;
        }

        public Informacao getInformacao() {
            return informacao;
        }

        public void setInfoRetorno(InfoRetorno infoRetorno) {
            this.infoRetorno = infoRetorno;
        }

        public void setInformacao(Informacao informacao) {
            this.informacao = informacao;
        }
    }

    public class Escola {
        /**
         * Each field is set on its own and none is derived from another, so endereco and
         * enderecoSophia can differ freely.
         */
        private String codEscola;
        private String endereco;
        private String enderecoSophia;
        /**
         * An int, so it reads 0 when unset; setPortaSophia enforces no port range.
         */
        private int portaSophia;

        public Escola() {
        }

        public String getCodEscola() {
            return codEscola;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getEnderecoSophia() {
            return enderecoSophia;
        }

        public int getPortaSophia() {
            return portaSophia;
        }

        public void setCodEscola(String codEscola) {
            this.codEscola = codEscola;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public void setEnderecoSophia(String enderecoSophia) {
            this.enderecoSophia = enderecoSophia;
        }

        public void setPortaSophia(int portaSophia) {
            this.portaSophia = portaSophia;
        }
    }

    public class Informacao {
        private Escola escola;

        public Informacao() {
        }

        public Escola getEscola() {
            return escola;
        }

        public void setEscola(Escola escola) {
            this.escola = escola;
        }
    }

    public class InfoRetorno {
        private String descrRetorno;
        /**
         * Held as a String here, so checks against it compare text rather than numbers.
         */
        private String idRetorno;

        public InfoRetorno() {
        }

        public String getDescrRetorno() {
            return descrRetorno;
        }

        public String getIdRetorno() {
            return idRetorno;
        }

        public void setDescrRetorno(String descrRetorno) {
            this.descrRetorno = descrRetorno;
        }

        public void setIdRetorno(String idRetorno) {
            this.idRetorno = idRetorno;
        }
    }
}
