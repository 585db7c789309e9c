/*
 * Decodes audio and scores how closely a recording matches a sample or a set of expected pitches.
 * MP3 bytes are decoded frame by frame with JLayer into one short array, cut into 2048-sample
 * blocks and run through RealDoubleFFT. The result is then either reduced (full coefficients, four
 * sorted positions per block, or the part from the loudest block on) and compared by sliding
 * Pearson correlation, or matched against expected bin numbers to give small integer scores for
 * single notes, chords and rhythm. A separate Java Sound path turns 1024-byte chunks of the sample
 * into float rows through KJFFT and averages row-by-row correlations. The two constructors fill
 * different fields: only the no-argument one sets blockSize and transformer for the MP3 methods,
 * and only the byte-array one sets muestra and fft for writeFloatArraySample.
 */
package talrabex;

import ca.uol.aig.fftpack.RealDoubleFFT;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class SoundEngine {

    /**
     * Encoded audio given to the byte-array constructor; writeFloatArraySample and
     * writeBytesBackToStream parse it through AudioSystem, so it must be in a format Java Sound
     * recognizes.
     */
    byte[] muestra;
    /**
     * One row per 1024-byte chunk of the sample, each row being what KJFFT returned for that
     * chunk; filled by writeFloatArraySample or setMuestraFloat and read by comparator and
     * getFrame.
     */
    private float[][] muestraFloat;
    private AudioInputStream audioInputStream;
    /**
     * Set only by the byte-array constructor, so toFloatArrayTwoDimensions only works on instances
     * built that way.
     */
    private KJFFT fft;
    /**
     * Filled by comparator and averaged by AVGMuestra, so AVGMuestra needs comparator to have run
     * first on this instance.
     */
    float[] correlacionMuestra;
    /**
     * Window length for every MP3 method; transformer is built with the same size and the
     * per-block arrays passed to ft must match it.
     */
    int blockSize;
    /**
     * ft overwrites its argument with the coefficients, so each method reads the transformed
     * values back from the same array it filled.
     */
    private RealDoubleFFT transformer;

    /**
     * Leaves blockSize at 0 and transformer null, so on this instance only the Java Sound path
     * (writeFloatArraySample, comparator, getFrame) has the state it reads.
     */
    public SoundEngine(byte[] muestra) {
        this.muestra = muestra;
        fft = new KJFFT(1024);
    }

    /**
     * Sets the 2048-sample window and matching FFT but leaves muestra and fft null, which the Java
     * Sound path reads.
     */
    public SoundEngine() {
        blockSize  = 2048;
        transformer = new RealDoubleFFT(blockSize);
    }       

    /**
     * Correlates row i of muestraFloat with row i of sonido for each index both have, then returns
     * their mean through AVGMuestra. Example: 86 sample rows against 90 sound rows gives 86
     * correlations, and the last four sound rows are ignored. Each sonido row must be at least as
     * long as its muestraFloat row, because the float Pearson method walks the first argument's
     * length.
     */
    public float comparator(float[][] sonido) {
        Correlation correlation = new Correlation();
        correlacionMuestra =
        new float[muestraFloat.length < sonido.length ? muestraFloat.length : sonido.length];
        for (int index = 0; index < correlacionMuestra.length; index++) {
            correlacionMuestra[index] = correlation.getPearsonCorrelation(
                    muestraFloat[index], sonido[index]);
        }       
        return AVGMuestra();
    }

    public Integer segmentToComparator(float[] sonidoSegmento, float[] muestraSegmento) {      
        
        return 0;
    }

    /**
     * AudioSystem must recognize the header of muestra, or UnsupportedAudioFileException reaches
     * the caller; multiplicador scales every decoded sample before the transform.
     */
    public void writeFloatArraySample(int multiplicador) throws UnsupportedAudioFileException, IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(muestra);
        audioInputStream = AudioSystem.getAudioInputStream(bais);
        toFloatArrayTwoDimensions(multiplicador);
    }

    /**
     * Reads an MP3 file and returns all decoded samples. Each frame's trimmed buffer and its
     * length go into Mp3Short, whose generateArray builds the result once the stream ends; the
     * finally block closes the file stream on every exit.
     */
    public short[] decode(File file)
            throws IOException, BitstreamException, DecoderException  {
        Mp3Short listaOutputs = new Mp3Short();
        InputStream inputStream = new BufferedInputStream(new FileInputStream(
                file));
        
        try {
            Bitstream bitstream = new Bitstream(inputStream);
            Decoder decoder = new Decoder();           
            SampleBuffer output = null;
            while (true) {
                Header frameHeader = bitstream.readFrame();
                // A null header means end of stream, which is the only normal exit. A
                // DecoderException reaches the caller, and a BitstreamException is rethrown as
                // IOException.
                if (frameHeader == null) {
                    return listaOutputs.generateArray();
                }                
                output = (SampleBuffer) decoder.decodeFrame(frameHeader, bitstream);
                short[] buffer = output.getBuffer();
                //se usa para acortar el array al tamaño real de la muestra
                short[] realBuffer = new short[output.getBufferLength()];
                System.arraycopy(buffer, 0, realBuffer, 0, realBuffer.length);
                listaOutputs.getListaOutputs().add(realBuffer);
                listaOutputs.addLength(realBuffer.length);
                // closeFrame ends the current frame so the next readFrame can move on; each loop
                // pass pairs one readFrame with one closeFrame.
                bitstream.closeFrame();
            }
        } catch (BitstreamException e) {
            throw new IOException("Bitstream error: " + e);
        } finally {
            inputStream.close();
        }
    }
    
     /**
      * Reduces both recordings to four positions per block, starting at each one's loudest block,
      * and returns the best absolute correlation found by sliding the shorter vector along the
      * longer. Needs the no-argument constructor.
      */
     public double decodeMp3FourValues(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformFFTFourValues(this.decodeByte(file));       
        double[] filefftm = this.transformFFTFourValues(this.decodeByte(muestra));
        return this.useCorrelation(filefft, filefftm);
    }
     
     /**
      * Same reductions as decodeMp3FourValues, but the vectors are compared only with their starts
      * aligned, so one Pearson pass replaces the sliding search.
      */
     public double decodeMp3FourValuesCutWithOutBest(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformFFTFourValues(this.decodeByte(file));       
        double[] filefftm = this.transformFFTFourValues(this.decodeByte(muestra));
        return this.useCorrelationFast(filefft, filefftm);
    }
     
      /**
       * Keeps four positions for every block from the start instead of cutting at the loudest
       * block, then slides as in useCorrelation.
       */
      public double decodeMp3FourValuesComplete(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformFFTFourValuesComplete(this.decodeByte(file));       
        double[] filefftm =this.transformFFTFourValuesComplete(this.decodeByte(muestra));
        return this.useCorrelation(filefft, filefftm);
    }
     
    
    /**
     * Compares the full per-block coefficient sequences of both recordings with the sliding best
     * correlation.
     */
    public double decodeMp3(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformFFT(this.decodeByte(file));       
        double[] muestrafft = this.transformFFT(this.decodeByte(muestra));
        return this.useCorrelation(filefft, muestrafft);
    }
    
    /**
     * begin and end bound a half-open bin range; each recording gives its peak bin in that range
     * and the score is 10 minus their distance. Example: peaks 48 and 52 give 6; a distance above
     * 10 gives a negative score. Non-numeric bounds throw NumberFormatException.
     */
    public Integer decodeMp3BestDB(byte[] file, byte[] muestra, String begin, String end) throws Exception {
        int iBegin = Integer.parseInt(begin);
        int iEnd = Integer.parseInt(end);
        
        int filefft = this.transformFFTBestDB(this.decodeByte(file), iBegin,iEnd);
        int muestrafft = this.transformFFTBestDB(this.decodeByte(muestra), iBegin,iEnd);
        return (10 - Math.abs(muestrafft - filefft));
    }
    
      /**
       * range has the form "begin:end"; the peak bin in that range is compared with the expected
       * bin. Example: range "40:80", frequency "50" and a peak at 47 return 7.
       */
      public Integer note(byte[] muestra, String range, String frequency) throws Exception {
        System.out.println("RANGE : "+range+ " frequency : "+ frequency);
        int iBegin = Integer.parseInt(range.split(":")[0]);
        int iEnd = Integer.parseInt(range.split(":")[1]);
        int iFrequency = Integer.parseInt(frequency);
        int muestrafft = this.transformFFTBestDB(this.decodeByte(muestra), iBegin, iEnd);
        return (10 - Math.abs(muestrafft - iFrequency));
    }
      
     /**
      * ranges is dash-separated "a:b" pairs and notes dash-separated bins; chordRecognize pairs
      * note i with range i, so ranges needs at least as many entries as notes.
      */
     public Integer analizeChord(byte[] muestra, String ranges, String notes) throws Exception {
        System.out.println("Ranges : " +ranges);
        System.out.println("Notes : " +notes);
        String[] stringRanges = ranges.split("-");
        String[] stringNotes = notes.split("-");
        int[][] rangesArray = new int[stringRanges.length][2];
        int[] notas = new int[stringNotes.length];
        for(int index=0; index<rangesArray.length; index++){
            String[] rango = stringRanges[index].split(":");
            rangesArray[index][0]= Integer.parseInt(rango[0]);
            rangesArray[index][1]= Integer.parseInt(rango[1]);
            System.out.println("RANGE : " +stringRanges[index] );
        }
        for(int index=0; index<notas.length; index++){
            notas[index]= Integer.parseInt(stringNotes[index]) ;
            System.out.println("Frequency : "+ notas[index]);
        }
       
        return this.chordRecognize(this.decodeByte(muestra),rangesArray,notas);
    }
     
     
     /**
      * ranges holds one "a:b" bin range per note, timeMsString the millisecond gaps between notes
      * and notasString the expected bins. transformFFTRhythmic reads range k and note k together
      * and gap k before note k+1, so there must be at least notas.length ranges and notas.length -
      * 1 gaps.
      */
     public Integer rhythmic(byte[] file, String ranges, String timeMsString, String notasString) throws Exception {
        String[] stringRanges = ranges.split("-");
        String[] stringTimeMs = timeMsString.split("-");
        String[] stringNotes = notasString.split("-");
        double[] timeMs = new double[stringTimeMs.length];
        int[] notas = new int[stringNotes.length];

        for(int index=0; index<timeMs.length; index++){
            timeMs[index]= Double.parseDouble(stringTimeMs[index]) ;
        }
        for(int index=0; index<notas.length; index++){
            notas[index]= Integer.parseInt(stringNotes[index]) ;
        }
        int[][] rangesArray = new int[stringRanges.length][2];
        for(int index=0; index<rangesArray.length; index++){
            String[] rango = stringRanges[index].split(":");
            rangesArray[index][0]= Integer.parseInt(rango[0]);
            rangesArray[index][1]= Integer.parseInt(rango[1]);
        }   
        return this.decodeByteWithFFTRhythmic(file ,rangesArray, timeMs, notas);        
     }
    
    /**
     * Cuts each coefficient sequence so it begins at its loudest block before the sliding
     * correlation.
     */
    public double decodeMp3NormalCut(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformFFTCut(this.decodeByte(file));   
        double[] muestrafft = this.transformFFTCut(this.decodeByte(muestra));  
        return this.useCorrelation(filefft, muestrafft);
    }
    
    /**
     * Correlates the scaled samples directly, with no transform.
     */
    public double decodeMp3WithOutfft(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformNOFFT(this.decodeByte(file));
        double[] muestrafft = this.transformNOFFT(this.decodeByte(muestra));
        return this.useCorrelation(filefft, muestrafft);
    }
      
    /**
     * The sample goes through the three-argument transformFFT with a shift of 100, so its vector
     * is 100 entries longer and its blocks sit 100 positions later than the recording's.
     */
    public double decodeWithFramesMp3(byte[] file, byte[] muestra) throws Exception {
        double[] filefft = this.transformFFT(this.decodeByte(file));
        double[] muestrafft = this.transformFFT(this.decodeByte(muestra), 1000000,100);
        return this.useCorrelation(filefft, muestrafft);
    }
    
    /**
     * Same frame loop as decode, reading from memory; it also sums each frame's ms_per_frame to
     * print the total duration when the stream ends.
     */
    public short[] decodeByte(byte[] file)
            throws IOException, BitstreamException, DecoderException  {
        float totalMs = 0;
        Mp3Short listaOutputs = new Mp3Short();
        InputStream inputStream = new ByteArrayInputStream(file);
        
        try {
            Bitstream bitstream = new Bitstream(inputStream);
            Decoder decoder = new Decoder();           
            SampleBuffer output = null;
            while (true) {
                Header frameHeader = bitstream.readFrame();
               
                // A null header means end of stream. Like decode, this lets a DecoderException
                // reach the caller and rethrows a BitstreamException as IOException.
                if (frameHeader == null) {
                    System.out.println("Milisegundos : " + totalMs);
                    return listaOutputs.generateArray();
                }     
                totalMs += frameHeader.ms_per_frame();
                output = (SampleBuffer) decoder.decodeFrame(frameHeader, bitstream);
                short[] buffer = output.getBuffer();
                //se usa para acortar el array al tamaño real de la muestra
                short[] realBuffer = new short[output.getBufferLength()];
                System.arraycopy(buffer, 0, realBuffer, 0, realBuffer.length);
                listaOutputs.getListaOutputs().add(realBuffer);
                listaOutputs.addLength(realBuffer.length);   
                
                bitstream.closeFrame();
            }
        } catch (BitstreamException e) {
            throw new IOException("Bitstream error: " + e);
        } finally {
            inputStream.close();
        }
    } 
    
    
   
    /**
     * Scores a melody with timing over windows of blockSize that step by half a block. Until the
     * first note is found, every window's peaks in ranges[0] are tested against notas[0]. After
     * that, windows are only counted; when the count reaches reviewCount for the current gap, the
     * next note is tested in its own range and the count restarts. The loop stops once every note
     * has been tested or the samples run out.
     */
    private int transformFFTRhythmic(short[] espectro, int[][] ranges, double totalMs, double[] timeMs, int[] notas) { 
        // The division is done on ints before widening, so 10000 samples with blocks of 2048 give
        // 4.0, not about 4.88.
        double countFrame = espectro.length / blockSize;
        
        // Windows advance by half a block, so the time per block (totalMs, the recording's length,
        // over countFrame) is halved. Example: totalMs 4000 over 100 blocks gives 20 ms per window
        // step.
        double msPerFrame=((totalMs/countFrame)/2.0);
        System.out.println("msPreFrame : "+msPerFrame);
        int[] reviewCount = new int[timeMs.length];
        // Turns each gap into a number of window steps; with 20 ms per step, 500 ms gives 25 and
        // 510 ms (25.5) rounds to 26.
        for(int auxTime = 0;  auxTime<timeMs.length; auxTime++){
           reviewCount[auxTime] = (int)Math.round(timeMs[auxTime] / msPerFrame);
           
        }        
            
        int auxReview=0;
        int notesTrue = 0;
        int score = 0;
        double toTransform[] ;
        boolean firstReady =false;
        int timePos = 0;
        // The strict bound keeps every window inside espectro; with 10240 samples the last offset
        // used is 7168.
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize/2) {
            toTransform = new double[blockSize];
            
            for (int i = 0; i < blockSize; i++) {
                // Dividing by 32768 maps the 16-bit range onto -1 to just under 1.
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            
            transformer.ft(toTransform);            
            // Checked after the transform, so the window that would follow the last tested note is
            // transformed but not scored.
            if(notesTrue == notas.length)
                break;

            PicosDetector picos = new PicosDetector();
            // Magnitudes only, from the current note's half-open range; the detector is rebuilt
            // for each window, so no peaks carry over.
            for (int bin = ranges[notesTrue][0]; bin < ranges[notesTrue][1] ; bin++) {               
                picos.addFrequency(Math.abs(toTransform[bin]), bin);
            }
            if(!firstReady){
                // The first note must be within 3 of bestFreq's scale; its score is 3 minus that
                // value, and until it matches no timing is counted.
                if(3>= picos.bestFreq(notas[notesTrue])){
                    score = (3-picos.bestFreq(notas[notesTrue]));
                    notesTrue++;
                    System.out.println("Primera : "+ score );
                    firstReady = true;
                }          
            }else{  
                auxReview++;
                
                // Only the window where the count reaches the gap's length is tested; windows in
                // between just advance auxReview.
                if(auxReview == reviewCount[timePos]){ 
                    timePos++;
                    // Up to 8 points per later note; a value of 8 or more adds nothing, yet the
                    // note still counts as tested and timing moves on.
                    int proximidad = 8-picos.bestFreq(notas[notesTrue]);
                    System.out.println("proximidad : "+proximidad + " fragmento : "+timePos);
                    if(proximidad>0)
                        score += proximidad;
                    notesTrue++;
                    auxReview=0;
                }    
                
            } 
        
        } 
       // Maximum possible score: 3 for the first note plus 8 for each later one. Example with
       // three notes: total 19, and a score of 14 gives 140 / 19 = 7 by integer division.
       int total = 3 + 8*(notas.length-1);
       return (score*10)/total;
    }
    
        /**
         * Decodes like decodeByte, then hands the samples and summed duration to
         * transformFFTRhythmic; a BitstreamException surfaces as IOException.
         */
        private int decodeByteWithFFTRhythmic(byte[] file, int[][] ranges , double[] timeMs, int[] notas)
            throws IOException, BitstreamException, DecoderException  {
        float totalMs = 0;       
        Mp3Short listaOutputs = new Mp3Short();  
        InputStream inputStream = new ByteArrayInputStream(file);
        
        try {
            Bitstream bitstream = new Bitstream(inputStream);
            Decoder decoder = new Decoder();           
            SampleBuffer output = null;
            while (true) {
                Header frameHeader = bitstream.readFrame();
               
                // A null header means end of stream, which is the only normal exit. A
                // DecoderException reaches the caller.
                if (frameHeader == null) {
                    System.out.println("Milisegundos : " + totalMs);
                    return this.transformFFTRhythmic(listaOutputs.generateArray(),ranges, totalMs, timeMs, notas);
                }     
                // Each frame's duration is counted once; transformFFTRhythmic halves the time per
                // block for its half-block windows.
                totalMs += frameHeader.ms_per_frame();
                output = (SampleBuffer) decoder.decodeFrame(frameHeader, bitstream);
                short[] buffer = output.getBuffer();
                //se usa para acortar el array al tamaño real de la muestra
                short[] realBuffer = new short[output.getBufferLength()];
                System.arraycopy(buffer, 0, realBuffer, 0, realBuffer.length);
                listaOutputs.getListaOutputs().add(realBuffer);
                listaOutputs.addLength(realBuffer.length);   
                
                bitstream.closeFrame();
            }
        } catch (BitstreamException e) {
            throw new IOException("Bitstream error: " + e);
        } finally {
            inputStream.close();
            
        }
    }
    
    /**
     * Tries every offset from 0 to the length difference and keeps the largest absolute Pearson
     * value, so an inverted match scores as high as a direct one. Example: lengths 10 and 7 give
     * offsets 0 to 3, four correlations. Returns 0 if every correlation is 0; an empty shorter
     * array throws from the Pearson method's first element read.
     */
    public double useCorrelation(double[] file, double[] muestra) throws Exception {
        int mayor = 0;
        int menor = 0;
        double[] menorArray = null;
        double[] mayorArray = null;
        if(file.length >= muestra.length){
            mayor = file.length;
            menor = muestra.length;
            menorArray = muestra;
            mayorArray = file;
        }else{
            menor = file.length;
            mayor = muestra.length;
            mayorArray = muestra;
            menorArray = file;
        }
        int different = Math.abs(mayor -menor);
        
        double bestCorrelation=0;
        for (int index = 0; index <= different; index++) {
            double[] aux = new double[menor];
            System.arraycopy(mayorArray, index, aux, 0, aux.length);
            double auxCorrelation = Correlation.getPearsonCorrelation(
                    aux, menorArray);
            double positiveCorrelation = Math.abs(auxCorrelation);
            if (positiveCorrelation>bestCorrelation)
                bestCorrelation=positiveCorrelation;
        }        
        return bestCorrelation;
    }
    
        /**
         * Only offset 0 is compared; entries of the longer array past the shorter one's length are
         * ignored.
         */
        public double useCorrelationFast(double[] file, double[] muestra) throws Exception {
        int menor = 0;
        double[] menorArray = null;
        double[] mayorArray = null;
        if(file.length >= muestra.length){
            menor = muestra.length;
            menorArray = muestra;
            mayorArray = file;
        }else{
            menor = file.length;
            mayorArray = muestra;
            menorArray = file;
        }
        int index = 0;
        
            double[] aux = new double[menor];
            System.arraycopy(mayorArray, index, aux, 0, aux.length);
            double auxCorrelation = Correlation.getPearsonCorrelation(
                    aux, menorArray);
            auxCorrelation = Math.abs(auxCorrelation);
        return auxCorrelation;
    }
    
    /**
     * Pairs each coefficient with its index, sorts by PointHz's natural order and returns the
     * indices of the first four; fftTime needs at least four entries.
     */
    private double[] FourFormantesComplete(double[] fftTime) {
        ArrayList<PointHz> lista = new ArrayList<PointHz>();
                     
        for (int index = 0; index < fftTime.length; index++) {
                      
            lista.add(new PointHz(fftTime[index], index));
        }      
        Collections.sort(lista);       
        double[] result = {lista.get(0).position, lista.get(1).position, lista.get(2).position, lista.get(3).position};
        return result;
    }
    
     private double[] transformFFTFourValuesComplete(short[] espectro) {
        // Four slots per whole block of samples; slots of blocks the loop does not reach stay
        // zero.
        double[] transformed = new double[(espectro.length / blockSize) * 4];
        double toTransform[] ;

        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);
            // Block k writes its four positions at index 4k.
            System.arraycopy(FourFormantesComplete(toTransform), 0, transformed, (offset / blockSize) * 4, 4);
        }
        return transformed;
    }
     
    /**
     * Like FourFormantesComplete but puts the first sorted element's Amplitude in front, giving
     * five values: [0] is used as the block's level and [1] to [4] as positions.
     */
    private double[] FourFormantes(double[] fftTime) {
        ArrayList<PointHz> lista = new ArrayList<PointHz>();       
                     
        for (int index = 0; index < fftTime.length; index++) {          
            lista.add(new PointHz(fftTime[index], index));
        }      
        Collections.sort(lista);       
        double[] result = {lista.get(0).Amplitude ,lista.get(0).position, lista.get(1).position, lista.get(2).position, lista.get(3).position};
        return result;
    }
     
    
     
    /**
     * Restarts the output whenever a block's leading amplitude beats the running maximum, so the
     * result begins at the last block that raised it. Example: 10240 samples with the maximum last
     * rising at offset 4096 gives (10240 - 4096) / 2048 * 4 = 12 slots, holding the blocks at 4096
     * and 6144 in slots 0 to 7.
     */
    private double[] transformFFTFourValues(short[] espectro) {
        double[] transformed = new double[(espectro.length / blockSize) * 4];
        System.out.println("Length inicial: "+transformed.length);
        double maxAmplitude = 0;
        int actualPosition = 0;
        double toTransform[] ;    
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {           
            toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0;
            }
            transformer.ft(toTransform);        
            double aux[] =FourFormantes(toTransform);
            if(aux[0]>maxAmplitude){
                System.out.println("aux[1 ] = " + aux[1] + "aux[0 ] = " + aux[0] + " maxAmplitude = " + maxAmplitude);
                maxAmplitude=aux[0];
                transformed = new double[(espectro.length - offset) / blockSize * 4];
                System.arraycopy(aux, 1, transformed, 0, 4);
                actualPosition = 0;
            }else{                
                actualPosition++;
                // Later blocks append four positions after the restart point.
                System.arraycopy(aux, 1, transformed, actualPosition*4, 4);   
            }
        }        
        System.out.println("Length final: "+transformed.length);
        return transformed;
    }
    
 
    
    /**
     * Output has the input's length, and each block's coefficients sit at that block's sample
     * offset; the tail past the last processed block stays zero.
     */
    private double[] transformFFT(short[] espectro) {
        double[] transformed = new double[espectro.length];
        double toTransform[] ;    
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {           
            toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);        
            System.arraycopy(toTransform, 0, transformed, offset, toTransform.length);
        }
        return transformed;
    }
    
   /**
    * Returns the bin with the largest magnitude in [begin, end) over all blocks. The strict
    * comparison keeps the earliest bin on ties, and 0 comes back when no coefficient in range is
    * non-zero; end must not exceed blockSize.
    */
   public int transformFFTBestDB(short[] espectro, int begin, int end) {
        double bestDB = 0;
        int bestFreq = 0;
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);
            for (int bin = begin; bin < end; bin++) {
                if (Math.abs(toTransform[bin]) > bestDB) {
                    bestDB = Math.abs(toTransform[bin]);
                    bestFreq = bin;
                    System.out.println("Best :" + bin);
                }
            }
        }
        System.out.println("Best Best:" + bestFreq);
        return bestFreq;
    }

    /**
     * Keeps, for each range, its loudest bin over all blocks, then scores range i against
     * notes[i]: a distance within 10 earns 10 minus it and anything farther costs 1. Example:
     * notes 40 and 60 with peaks 43 and 75 give 7 + (-1) = 6.
     */
    public int chordRecognizeDepricated(short[] espectro, int[][] ranges, int[] notes) {
        double[] bestDBs = new double[notes.length];
        int[] bestFreqs  = new int[notes.length];
        int auxRange;

        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] =  espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);
            for(auxRange = 0; auxRange<ranges.length; auxRange++)
            {
               for (int bin = ranges[auxRange][0]; bin < ranges[auxRange][1] ; bin++) {
                   if (Math.abs(toTransform[bin]) > bestDBs[auxRange]) {
                        bestDBs[auxRange] = Math.abs(toTransform[bin]);
                        bestFreqs[auxRange] = bin;
                        System.out.println("Best :" + bin);
                    }
                } 
            }            
        }
        int result=0;
        for(int index=0; index<bestFreqs.length;index++){
            System.out.print(" Best:" + bestFreqs[index]);        
            int diff = bestFreqs[index]-notes[index];
            if(Math.abs(diff)<= 10)
                result+=(10-Math.abs(diff));
            else
                result--;
        }    
        return result;
    }
    
    /**
     * Builds one PicosDetector per note and feeds it every block's coefficients from the range at
     * the same index. After all blocks, each detector's bestFreq for its note is added, with
     * absolute values above 10 counted as 10. The result is (10 * notes - sum) / notes; for
     * example two notes with 3 and 15 give 3 + 10 = 13 and (20 - 13) / 2 = 3.
     */
    public int chordRecognize(short[] espectro, int[][] ranges, int[] notes) {
        // one independent detector per note
        List detectores        = new ArrayList();
        for (int index = 0; index < notes.length; index++) {
            detectores.add(new PicosDetector());
        }
        
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] =  espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);
            int controlRange=0;
            // controlRange follows the detector's position, so detector i always reads ranges[i].
            for(Object detectore : detectores){           
                for (int bin = ranges[controlRange][0]; bin < ranges[controlRange][1] ; bin++) {
                    ((PicosDetector)detectore).addFrequency(toTransform[bin],bin);
                }
                controlRange++;
            }                    
        }        
        int result=0;
        int controlNota=0;
        int resultFinal = 0;
        for(Object detectore : detectores){          
                result = ((PicosDetector)detectore).bestFreq(notes[controlNota]); 
                if(Math.abs(result)<= 10)
                    resultFinal+=result;
                else
                    resultFinal+=10;
            controlNota++;
        }   
        resultFinal = ((notes.length*10)-resultFinal)/notes.length;
        
        return resultFinal;
    }
             
    /**
     * Peak bin over the full coefficient array of every block; decoding errors are logged and
     * rethrown as IOException wrapping the original.
     */
    public int transformFFTDetectFrequency(byte[] file) throws IOException {
        short[] espectro = null;
        try {
            // When decoding throws, the error is logged and rethrown as IOException.
            espectro = this.decodeByte(file);
        } catch (BitstreamException ex) {
            Logger.getLogger(SoundEngine.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex);
        } catch (DecoderException ex) {
            Logger.getLogger(SoundEngine.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex);
        }

        double bestDB = 0;
        int bestFreq = 0;
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);

            for (int bin = 0; bin < toTransform.length; bin++) {
                if (Math.abs(toTransform[bin]) > bestDB) {
                    bestDB = Math.abs(toTransform[bin]);
                    bestFreq = bin;
                    System.out.println("Best :" + bin);
                }
            }
        }
        return bestFreq;
    }

    /**
     * Largest absolute value; 0.0 for an empty array.
     */
    private double maxValueDoubleArray(double[] fft){
        double max=0.0;
        for(int index=0; index< fft.length; index++){
            if(Math.abs(fft[index])>max)
                max = Math.abs(fft[index]);
        }
        return max;
    }
    
    /**
     * Same restart rule as transformFFTFourValues, but it keeps whole coefficient blocks. The new
     * array holds espectro.length - offset entries; for example 10240 samples with the maximum
     * last rising at offset 2048 give 8192 entries.
     */
    private double[] transformFFTCut(short[] espectro) {
        double[] transformed = new double [espectro.length];        
        double maxAmplitude = 0;
        int actualPosition = 0;
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            transformer.ft(toTransform);
            double aux = this.maxValueDoubleArray(toTransform);
            if(aux>maxAmplitude){
                maxAmplitude = aux;
                actualPosition = 0;
                
                transformed = new double[espectro.length - offset];
                System.arraycopy(toTransform, 0, transformed, 0, toTransform.length);
            }else{
                actualPosition++;
                System.arraycopy(toTransform, 0, transformed, actualPosition*blockSize, toTransform.length);    
            }             
        }
        return transformed;
    }
    
    /**
     * Copies the scaled samples block by block with no transform, keeping their positions; the
     * tail past the last processed block stays zero.
     */
    private double[] transformNOFFT(short[] espectro) {
        double[] transformed = new double[espectro.length];
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] / 32768.0; // signal
            }
            System.arraycopy(toTransform, 0, transformed, offset, toTransform.length);
        }
        return transformed;
    }
    
    private double[] transformFFT(short[] espectro,double distorcion) {
        double[] transformed = new double[espectro.length];
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] + distorcion / 32768.0; // signal
            }
            transformer.ft(toTransform);
            System.arraycopy(toTransform, 0, transformed, offset, toTransform.length);
        }
        return transformed;
    }
       
     /**
      * The output is desplazamiento entries longer and each block lands that many positions later,
      * so the first desplazamiento entries stay zero.
      */
     private double[] transformFFT(short[] espectro,double distorcion, int desplazamiento) {
        double[] transformed = new double[espectro.length +desplazamiento  ];
        
        for (int offset = 0; offset < espectro.length - blockSize; offset += blockSize) {
            double[] toTransform = new double[blockSize];
            for (int i = 0; i < blockSize; i++) {
                toTransform[i] = espectro[i + offset] + distorcion /32768.0; // signal
            }
            transformer.ft(toTransform);
            System.arraycopy(toTransform, 0, transformed, (offset+desplazamiento), toTransform.length);         
        }
        return transformed;
    }
    
    /**
     * Reads the sample into lengthInBytes chunks of 1024 bytes, converts each chunk to floats for
     * its channel layout, averages the channels and stores the KJFFT result as one row.
     * lengthInBytes is frameLength * frameSize / 1024 with integer division; 44100 two-byte frames
     * give 86 chunks, and bytes past the last whole chunk are not read.
     */
    private void toFloatArrayTwoDimensions(int multiplicador){
        int sampleSize = 1024;      
        int fftSize = 255;
        int channels;
        float[] right, left; // array of float PCM samples
        int sizeInBits = audioInputStream.getFormat().getSampleSizeInBits();
        int frameSize = audioInputStream.getFormat().getFrameSize();
        int lengthInBytes = (int) audioInputStream.getFrameLength() * audioInputStream.getFormat().getFrameSize() / sampleSize;
        // The 255-wide rows are placeholders; each is replaced by the array that fft.calculate
        // returns.
        muestraFloat = new float[lengthInBytes][fftSize];
        channels = audioInputStream.getFormat().getChannels();
        byte[] framesByte = new byte[sampleSize * lengthInBytes];
        int nReaded = 0;
        int totalReaded = 0;
        // Each read continues where the last one stopped, until the stream ends or no whole frame
        // fits in what is left of framesByte.
        while (nReaded != -1 && framesByte.length - totalReaded >= frameSize) {
            try {
                System.out.println("length audioInputStream:"+audioInputStream.getFormat());
                nReaded = audioInputStream.read(framesByte,totalReaded,framesByte.length - totalReaded);
                totalReaded += nReaded;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
                      
        right = null;
        left = null;            
        System.out.println("Channels = "+channels);
        for (int frameActual = 0; frameActual < lengthInBytes; frameActual++) {
            int controlFrame = sampleSize * frameActual; 
            if (channels == 1) {
                right = new float[sampleSize];
                left = new float[sampleSize];
                if (sizeInBits == 8) {       
                   
                    for (int sample = 0; sample < sampleSize; sample++) {
                        // Each signed byte divided by 128 gives a value from -1 to just under 1,
                        // times multiplicador.
                        left[sample] = ((float) framesByte[controlFrame + sample]*multiplicador / 128f);
                        right[sample] = left[sample];
                    }
                } else if (sizeInBits == 16) {                 
                    // Two little-endian bytes per sample; the low byte is unsigned.
                    for (int sample = 0; sample < sampleSize / 2; sample++) {
                        // 1024 bytes hold 512 sixteen-bit samples, so only the first half of left
                        // and right is filled and the rest stays zero.
                        left[sample] = (float) ((framesByte[controlFrame + 2*sample + 1] << 8)
                                + (framesByte[controlFrame + 2*sample] & 0xff))*multiplicador / 32767.0f;
                        right[sample] = left[sample];
                    }
                }
            } else if (channels == 2) {
                right = new float[sampleSize / 2];
                left = new float[sampleSize / 2];
                if (sizeInBits == 8) {
                    for (int sample = 0; sample < sampleSize / 2; sample++) {
                        // Bytes alternate left then right, giving 512 frames per chunk.
                        left[sample] = (float) framesByte[controlFrame+2*sample]*multiplicador / 128f;
                        right[sample] = (float) framesByte[controlFrame+2*sample + 1]*multiplicador / 128f;
                    }
                } else if (sizeInBits == 16) {
                    // Four bytes per frame: left, then right, each as in the mono case.
                    for (int sample = 0; sample < sampleSize / 4; sample++) {
                        // 256 frames per chunk fill the first half of each 512-entry array.
                        left[sample] = (float) ((framesByte[controlFrame + 4*sample + 1] << 8)
                                + (framesByte[controlFrame + 4*sample] & 0xff))*multiplicador / 32767.0f;
                        right[sample] = (float) ((framesByte[controlFrame + 4*sample + 3] << 8)
                                + (framesByte[controlFrame + 4*sample + 2] & 0xff))*multiplicador / 32767.0f;
                    }
                }
            }      
            // stereoMerge writes the average into left, and that array is what KJFFT transforms.
            muestraFloat[frameActual] = fft.calculate(this.stereoMerge(left, right));            
        }        
    } 
    
    
    /**
     * Overwrites pLeft with the per-index average and returns the same array; pRight must be at
     * least as long. For mono chunks both arrays hold equal values, so the average leaves them
     * unchanged.
     */
    private float[] stereoMerge(float[] pLeft, float[] pRight) {
        for (int index = 0; index < pLeft.length; index++) {
            pLeft[index] = (pLeft[index] + pRight[index]) / 2f;
        }
        return pLeft;
    }

    private float[] toFloat16BitsArray(byte[] bytes) {
        return null;
    }

    /**
     * Returns the stored row itself, not a copy; positions outside the row count throw
     * ArrayIndexOutOfBoundsException.
     */
    public float[] getFrame(int framePosition) {

        return muestraFloat[framePosition];
    }

    public AudioInputStream writeBytesBackToStream() {
        byte[] abData = new byte[128000];
        byte[] abData2 = new byte[128000];
        ByteArrayInputStream bais2 = new ByteArrayInputStream(muestra);
        AudioInputStream audioInputStream2 = null;
        try {
            audioInputStream2 = AudioSystem.getAudioInputStream(bais2);
            System.out.println("Todo fino");
        } catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int nBytesRead = 0;
        while (nBytesRead != -1) {
            try {               
                nBytesRead = audioInputStream2.read(abData2, 0, abData2.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int length = 2048;
        KJFFT fft = new KJFFT(512);
        int bytesSize = abData.length;
        int first = 0;
        float[] left = new float[1024]; // array of float PCM samples
        float[] right = new float[1024];

        while (bytesSize - first >= length) {
            int second = 0;
            while (second < 1024) {
                left[second] = (float) ((abData2[first + 1] << 8) + abData2[first]) / 32767.0f;
                right[second] = left[second];
                second++;
                first += 2;
            }
            fft.calculate(this.stereoMerge(left, right));
        }
        return audioInputStream2;
    }

    
    public float[][] getMuestraFloat() {
        return muestraFloat;
    }

    public void setMuestraFloat(float[][] muestraFloat) {
        this.muestraFloat = muestraFloat;
    }

    /**
     * Arithmetic mean of the stored correlations; an empty array gives 0f / 0, which is NaN.
     */
    public float AVGMuestra() {
        float avg = 0;

        for (int index = 0; index < correlacionMuestra.length; index++) {
            avg += correlacionMuestra[index];
        }
        return avg / correlacionMuestra.length;
    }
    
    /**
     * COEFICIENTE CORRELACION JAVA
     */
    public static class Correlation {
        
        /**
         * One-pass Pearson correlation: each new pair updates running means and sums of squared
         * and joint deviations weighted by (i-1)/i, then everything is divided by n. Only
         * scores1's length is walked, so scores2 must be at least that long. A zero divisor
         * becomes Float.MIN_VALUE; the covariance is then 0 as well, so a constant input returns
         * 0. Example: {1,2,3} against {2,4,6} gives sums 2, 8 and 4, standard deviations sqrt(2/3)
         * and sqrt(8/3), covariance 4/3, result 1.
         */
        public float getPearsonCorrelation(float[] scores1, float[] scores2) {
   
        float result = 0;
         
        float sum_sq_x = 0;
        float sum_sq_y = 0;
        float sum_coproduct = 0;
        float mean_x = scores1[0];
        float mean_y = scores2[0];
        for(int i=2;i<scores1.length+1;i+=1){
            float sweep =Float.valueOf(i-1)/i;
            float delta_x = scores1[i-1]-mean_x;
            float delta_y = scores2[i-1]-mean_y;
            sum_sq_x += delta_x * delta_x * sweep;
            sum_sq_y += delta_y * delta_y * sweep;
            sum_coproduct += delta_x * delta_y * sweep;
            mean_x += delta_x / i;
            mean_y += delta_y / i;
        }
        float pop_sd_x = (float) Math.sqrt( sum_sq_x/scores1.length );
        float pop_sd_y = (float) Math.sqrt( sum_sq_y/scores1.length );
        float cov_x_y = sum_coproduct / scores1.length;
        float divisor = pop_sd_x*pop_sd_y;
        result = cov_x_y / (divisor==0?Float.MIN_VALUE:divisor);
      
        return result;
    } 
        
    /**
     * Double version of the same one-pass method; static, so useCorrelation calls it without an
     * instance.
     */
    public static double getPearsonCorrelation(double[] scores1, double[] scores2) {
   
        double result = 0;
         
        double sum_sq_x = 0;
        double sum_sq_y = 0;
        double sum_coproduct = 0;
        double mean_x = scores1[0];
        double mean_y = scores2[0];
        for(int i=2;i<scores1.length+1;i+=1){
            double sweep =Double.valueOf(i-1)/i;
            double delta_x = scores1[i-1]-mean_x;
            double delta_y = scores2[i-1]-mean_y;
            sum_sq_x += delta_x * delta_x * sweep;
            sum_sq_y += delta_y * delta_y * sweep;
            sum_coproduct += delta_x * delta_y * sweep;
            mean_x += delta_x / i;
            mean_y += delta_y / i;
        }
        double pop_sd_x = Math.sqrt( sum_sq_x/scores1.length );
        double pop_sd_y = Math.sqrt( sum_sq_y/scores1.length );
        double cov_x_y = sum_coproduct / scores1.length;
        double divisor = pop_sd_x*pop_sd_y;
        result = cov_x_y / (divisor==0?Float.MIN_VALUE:divisor);
      
        return result;
    }   
   
    /**
     * Same computation as the static double method; it walks scores1's length, so scores2 must be
     * at least as long.
     */
    public double getPearsonCorrelationDifferentsSizes(double[] scores1, double[] scores2) {
   
        double result = 0;
         
        double sum_sq_x = 0;
        double sum_sq_y = 0;
        double sum_coproduct = 0;
        double mean_x = scores1[0];
        double mean_y = scores2[0];
        for(int i=2;i<scores1.length+1;i+=1){
            double sweep =Double.valueOf(i-1)/i;
            double delta_x = scores1[i-1]-mean_x;
            double delta_y = scores2[i-1]-mean_y;
            sum_sq_x += delta_x * delta_x * sweep;
            sum_sq_y += delta_y * delta_y * sweep;
            sum_coproduct += delta_x * delta_y * sweep;
            mean_x += delta_x / i;
            mean_y += delta_y / i;
        }
        double pop_sd_x = Math.sqrt( sum_sq_x/scores1.length );
        double pop_sd_y = Math.sqrt( sum_sq_y/scores1.length );
        double cov_x_y = sum_coproduct / scores1.length;
        double divisor = pop_sd_x*pop_sd_y;
        result = cov_x_y / (divisor==0?Float.MIN_VALUE:divisor);
      
        return result;
    }   
    }
}
