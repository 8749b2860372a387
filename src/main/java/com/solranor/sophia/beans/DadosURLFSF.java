/*
 * Same outer shape as DadosSophiaPadrao, but the fields are public, idRetorno is an int and
 * Informacao points to a DadosEscola instead of a local class. The nested types are non-static
 * inner classes, so creating one needs an enclosing instance.
 */
package com.solranor.sophia.beans;

public class DadosURLFSF {
    /**
     * No setter exists for this field, so it is filled by direct assignment or by reflection;
     * getRetorno returns null until then.
     */
    public Retorno retorno;

    public DadosURLFSF() {
    }

    public Retorno getRetorno() {
        return retorno;
    }

    public class Retorno {
        public InfoRetorno infoRetorno;
        public Informacao informacao;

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

        public class InfoRetorno {
            public String descrRetorno;
            /**
             * An int, so an unset value reads 0.
             */
            public int idRetorno;

            public InfoRetorno() {
            }

            public String getDescrRetorno() {
                return descrRetorno;
            }

            public int getIdRetorno() {
                return idRetorno;
            }

            public void setDescrRetorno(String descrRetorno) {
                this.descrRetorno = descrRetorno;
            }

            public void setIdRetorno(int idRetorno) {
                this.idRetorno = idRetorno;
            }
        }

        public class Informacao {
            /**
             * Typed as DadosEscola, which is separate from DadosSophiaPadrao.Escola; nothing here
             * converts one into the other.
             */
            public DadosEscola escola;

            public Informacao() {
            }

            public DadosEscola getEscola() {
                return escola;
            }

            public void setEscola(DadosEscola escola) {
                this.escola = escola;
            }
        }
    }
}
