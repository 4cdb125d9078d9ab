package model;

//Test-side launcher: sets the public statics a user would edit, then runs Model's main
public class ModelLauncher {

	//args: batchMode, grid height and width
	public static void main(String[] args){
		
		Model.batchMode = Boolean.parseBoolean(args[0]);
		Model.batchRuns = 1;
		Model.setHeight(Integer.parseInt(args[1]));
		// Width takes the same argument as height, so the grid is always square.
		Model.setWidth(Integer.parseInt(args[1]));
		Model.main(new String[0]);
		
	}

}
