package talrabex;

import static java.lang.Math.abs;

/**
 * Esta clase se usa como auxiliar en el proceso <<Calcular Picos>>
 * de este modo se guarda en una matriz los picos de frecuencia mas 
 * altos
 */
public class PicosDetector {
    
    /**
     * La matriz frequencies de n,2 
     * viene a tener una pareja ordenada [amplitud,frecuencia] que indica que
     * en la posición <<i>> hay un pico <<amplitud>> en la posicion <<frecuencia>>
     */
    private double [][] frequencies = new double[10][2];
    
    /**
     * El parametro <<bitDb>> indica el valor de referencia que por el que
     * se deberan comparar los valores de amplitud de los siguientes bytes
     */
    private double bitDb = 0.0;

    
    /* 
      Constructor vacio 
    */
    public PicosDetector() {
    }
    
    
    /**
     * Metodo getter de la matriz frequencies
     * @return Retorna la matriz de frequencies
     */
    public double[][] getFrequencies() {
        // This returns the live array, not a copy, so writing to it changes the detector and can
        // leave bitDb stale.
        return frequencies;
    }

    
    /**
     * Este metodo agrega un valor de amplitud dada la frecuencia en Hz al pico en
     * matriz frequencies, y la actualiza con un nuevo pico de amplitud mas alto
     * @param dB parametro que indica el valor <<dB>> del nuevo elemento en frequencies
     * @param frequency parametro que indica el valor de <<frequency>> del nuevo elemento en frequencies
     * @return Se agrega un elemento a la matriz frequencies y se retorna <<true>> ,
     * cuando se agrega un nuevo pico
     */
    public boolean addFrequency(double dB, int frequency) {
        // bitDb and every slot start at 0, so the first ten nonzero magnitudes fill empty slots,
        // and later ones replace the current lowest. Because the test is strict, a value equal to
        // the lowest is dropped and 0 is never stored.
        if (abs(dB) > bitDb) { //si el elemento es mayor al pico mas bajo guardado
            for (int i = 0; i < frequencies.length; i++) { //lo ingresa automaticamente
                // Exact equality is reliable because bitDb is always copied from a slot. When
                // several slots tie, the first one is replaced.
                if (bitDb == frequencies[i][0]) {            //en la pocicion mas baja 
                    frequencies[i][0] = abs(dB);
                    frequencies[i][1] = frequency;
                    updateBitDb(); //actualizando el nuevo pico mas bajo de la matriz
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 
     * Este metodo se encarga de actualizar el valor de bitDb
     */
    private void updateBitDb() {
        // The full scan is needed because the replaced slot may have held the only lowest value.
        double menor = frequencies[0][0]; //inicia con el primer dato en su matriz 
        for (int i = 0; i < frequencies.length; i++) {
            if(menor > frequencies[i][0]){ //si encuentra otra menor la agrega 
                menor = frequencies[i][0];      //la guarda como menor a comparar
            }
        }
        bitDb = menor; //igual a menor 
    }

    
    /**
     * Metodo para obtener entre todas las frecuencias de la matriz frequencies la
     * mas cercana, apartir de un valor frecuency dado.
     * @param frequency El parametro <<frencuency>> representa el valor frecuencia en
     * el cual se analisará todas las frecuencias acumuldas en la matriz frequencies
     * @return Retorna en valor absoluto la diferencia entre <<frequency>> y la
     * frecuencia mas cercana acumulada en la matriz frequencies
     */
    public int bestFreq(int frequency) {
        // 10000 is the starting distance, so it is returned unchanged when no stored frequency is
        // closer. Empty slots count as frequency 0.
        int bestdiff = 10000;
        double diffaux = 0.0;
        for (int i = 0; i < frequencies.length; i++) {
            diffaux = frequencies[i][1] - frequency; //guardando la diferencia entre la frecuencia guardada y frequency
            // For example, with 142 and 225 stored and a query of 230, the result is 5.
            if(abs(diffaux) < abs(bestdiff)){  //si diffaux es menor que la mejor diferencia hasta ahora
                bestdiff = (int)diffaux; //guardamos en bestdiff el nuevo valor menor
            }                                         
        }
        return abs(bestdiff);
    }
}
