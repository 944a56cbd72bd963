// Stand-in for PyTorch Lite's Java API (org.pytorch; its natives do not load here): loads a model file.
// The file must exist and be readable; its bytes are read but not interpreted (see Module).
package org.pytorch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LiteModuleLoader {
    public static Module load(String modelPath) {
        try {
            byte[] model = Files.readAllBytes(Paths.get(modelPath));
            if (model.length == 0) {
                throw new IllegalArgumentException("Model file is empty: " + modelPath);
            }
            return new Module(modelPath);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read model file " + modelPath + ": " + e, e);
        }
    }
}
